package com.ixnenex.conn.converter;

import android.util.Pair;

import com.ixnenex.conn.ACML;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class used to build params from converter from a Map dict or vice versa
 */
public class MapConverter {

	public static final String TAG = "MapConverter";

	/**
	 * Filled once by getConverters and shared by every lookup made with a null stream. The nested,
	 * extend and inversion lookups in this class depend on it being loaded first.
	 */
	private static List<MapConverter> listConverters = null;

	/**
	 * Subclass to store Variables inside a Converter
	 */
	private static class MapConverterVar {

		protected String name;
		protected String eq;
		protected int receiver = -1;
		protected String senders;
		protected String type;
		protected String format;
		protected int positionArray = 0;

		public MapConverterVar clone() {
			MapConverterVar var = new MapConverterVar();
			var.name = name;
			var.eq = eq;
			var.receiver = receiver;
			var.senders = senders;
			var.type = type;
			var.format = format;
			var.positionArray = positionArray;
			return var;
		}
	}

	protected String name = "";
	protected String params = "";
	protected boolean classHeader = false;
	protected String extend = "";
	protected boolean directTranslate = false;
	protected List<MapConverterVar> listVars = new ArrayList<MapConverterVar>();

	private List<Object> paramsClass;
	private List<String> paramsNames;

	/**
	 * Gets List of converters on XML file
	 *
	 * @param is File with converter on InputStream format
	 * @return List of Converters
	 */
	public static List<MapConverter> getConverters(InputStream is) {
		// Only the first non-null stream is read. Later calls ignore their stream and return the
		// same cached list.
		if (listConverters == null && is != null)
			listConverters = readListConverters(is);

		return listConverters;
	}

	/**
	 * Returns List with all MapConverters in inputStream
	 */
	public static List<MapConverter> readListConverters(InputStream is) {
		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(is, "UTF-8");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		List<MapConverter> list = new ArrayList<MapConverter>();
		// Placeholder that receives any var appearing before the first converter tag. It is added
		// to the list only if a closing converter tag follows.
		MapConverter mp = new MapConverter();

		try {
			// The first event is consumed before the loop, so the root element's start tag never
			// reaches the switch.
			parser.next();
			int parserValue = 0;
			while ((parserValue = parser.next()) != KXmlParser.END_DOCUMENT) {
				String sName = parser.getName();
				switch (parserValue) {
				case XmlPullParser.START_TAG:
					if ("converter".equalsIgnoreCase(sName)) {
						mp = new MapConverter();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String nameAttribute = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							if ("name".equalsIgnoreCase(nameAttribute)) {
								mp.name = value;
							} else if ("classHeader".equalsIgnoreCase(nameAttribute)) {
								if (value.equalsIgnoreCase("true"))
									mp.classHeader = true;
							} else if ("params".equalsIgnoreCase(nameAttribute)) {
								mp.params = value;
							} else if ("extends".equalsIgnoreCase(nameAttribute)) {
								mp.extend = value;
							} else if ("directTranslate".equalsIgnoreCase(nameAttribute)) {
								if (value.equalsIgnoreCase("true"))
									mp.directTranslate = true;
							}
						}
					} else if ("var".equalsIgnoreCase(sName)) {
						MapConverterVar mpv = new MapConverterVar();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String nameAttribute = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							if ("name".equalsIgnoreCase(nameAttribute)) {
								mpv.name = value;
							} else if ("eq".equalsIgnoreCase(nameAttribute)) {
								mpv.eq = value;
							} else if ("receiver".equalsIgnoreCase(nameAttribute)) {
								// A non-numeric receiver throws here. The outer catch then ends
								// parsing, and only the converters completed so far are returned.
								mpv.receiver = Integer.parseInt(value);
							} else if ("senders".equalsIgnoreCase(nameAttribute)) {
								mpv.senders = value;
							} else if ("type".equalsIgnoreCase(nameAttribute)) {
								mpv.type = value;
							} else if ("format".equalsIgnoreCase(nameAttribute)) {
								mpv.format = value;
							}
						}

						mp.listVars.add(mpv);
					}
					break;
				case XmlPullParser.END_TAG:
					// Closing the root returns at once, so anything after it in the stream is
					// ignored.
					if ("converters".equalsIgnoreCase(sName))
						return list;
					else if ("converter".equalsIgnoreCase(sName))
						list.add(mp);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Gets the converter that matches the name passed
	 *
	 * @param is
	 *            Input stream file with all converters
	 * @param name
	 *            Name of converter wanted
	 * @return MapConverter object
	 */
	public static MapConverter getConverter(InputStream is, String name) {
		List<MapConverter> converters = getConverters(is);
		return getConverter(converters, name);
	}

	public static MapConverter getConverter(List<MapConverter> converters, String name) {
		for (MapConverter converter : converters) {
			if (converter.name.equalsIgnoreCase(name)) {
				// Work on a deep copy so that extend and directTranslate additions never reach the
				// cached template in listConverters.
				MapConverter mapConverter = converter.clone();

				// Get list of parameters
				String[] sParams = mapConverter.params.split(",");
				// Get list of extends
				String[] sExtends = mapConverter.extend.split(",");
				for (int i = 0; i < sExtends.length; i++) {
					// Each extends entry has the form "position:converterName". For example
					// "1:Base" copies the vars of Base and renames their eq root to this
					// converter's second param. Entries without a colon, or with a position that
					// is not numeric or is out of range, are ignored.
					String[] sExtendSep = sExtends[i].split(":");
					if (sExtendSep.length > 1) {
						int position = -1;
						try {
							position = Integer.parseInt(sExtendSep[0]);
						} catch (Exception ex) {
						}
						if (position >= 0 && position < sParams.length) {
							updateExtendVars(mapConverter.getSimpleParam(position), mapConverter.listVars, position, sExtendSep[1]);
						}
					}
				}

				// Adds one var per field of each param class, named after the field with eq
				// "SimpleClass.field". They are appended after the XML and extend vars.
				if (mapConverter.directTranslate) {
					for (int i = 0; i < sParams.length; i++) {
						String[] sParamSingles = sParams[i].split("\\.");
						String sParamSingle = sParamSingles[sParamSingles.length - 1];
						List<String> listVariables = ReflectionUtils.getListVarsDefinedType(ReflectionUtils.createInstanceClass(sParams[i]).getClass());
						for (String s : listVariables) {
							MapConverterVar mcv = new MapConverterVar();
							mcv.name = s;
							mcv.eq = sParamSingle + "." + s;
							mapConverter.listVars.add(mcv);
						}
					}
				}
				return mapConverter;
			}
		}
		return null;
	}

	/**
	 * Allows to extend converters gathering the Variables from converter extended and putting them in the converter where they are extended
	 *
	 * @param classToSet
	 *            Class which will be modified in the extended variables
	 * @param vars
	 *            Variables
	 * @param numParam
	 *            Number of param which will be modified in the extended variables
	 * @param converterName
	 *            Name of converter to get Variables to extend
	 */
	private static void updateExtendVars(String classToSet, List<MapConverterVar> vars, int numParam, String converterName) {
		// We get the MapConverter with converterName
		MapConverter converter = getConverter((InputStream) null, converterName);

		// We check if this converter exists with variables
		if (converter != null) {
			// For each var in the whole converter, we clone it and update all the numParam positions in the
			// eq with the classToSet
			for (MapConverterVar mcv : converter.listVars) {
				MapConverterVar mcvCloned = mcv.clone();
				// replaceFirst treats the simple name as a regular expression and rewrites only
				// its first occurrence. Example: eq "Base.id", param "Base", classToSet "User"
				// gives "User.id".
				mcvCloned.eq = mcvCloned.eq.replaceFirst(converter.getSimpleParam(numParam), classToSet);
				vars.add(mcvCloned);
			}
		}
	}

	/**
	 * Generates list of classes of the converter
	 *
	 * @param senders
	 *            List of objects senders if needed. Inside each senders the converter will search for one matching
	 * @return true if were no errors, false otherwise
	 */
	private boolean generateParamsClass(List<Object> senders) {
		String[] namesClass = params.split(",");
		paramsClass = new ArrayList<Object>();
		paramsNames = new ArrayList<String>();
		for (int i = 0; i < namesClass.length; i++) {
			String nameClass = namesClass[i];
			String[] nameClassSep = nameClass.split("\\.");
			String nameClassSingle = nameClassSep[nameClassSep.length - 1];

			boolean senderAdded = false;
			if (senders != null) {
				for (Object sender : senders) {
					// Only the first matching sender fills this param.
					if (senderAdded)
						break;
					Class classSender = sender.getClass();
					// Walks the sender's class and its superclasses, comparing fully qualified
					// names case-insensitively.
					do {
						// If the sender or one of its superclasses matches the param, add the sender
						if (nameClass.equalsIgnoreCase(classSender.getName())) {
							paramsClass.add(sender);
							senderAdded = true;
						} else {
							classSender = classSender.getSuperclass();
						}
					} while (!senderAdded && classSender != null);
				}
			}

			// If the the nameClass param of the converter was not added previously, we add it to the paramsClass
			if (!senderAdded) {
				Object object = ReflectionUtils.createInstanceClass(nameClass);
				if (object == null) {
					ACML.e("ERROR PARSING: The parameter " + nameClass + " in converter named " + name
							+ " doesn't exist as class");
					return false;
				} else {
					paramsClass.add(object);
				}
			}

			// eq roots refer to params by simple class name. getObject matches them
			// case-insensitively and returns the first hit.
			paramsNames.add(nameClassSingle);
		}

		return true;
	}

	private Object getObject(String param) {
		for (int i = 0; i < paramsNames.size(); i++) {
			if (paramsNames.get(i).equalsIgnoreCase(param))
				return paramsClass.get(i);
		}
		return null;
	}

	/**
	 * Gets the name of the param without the preceding package
	 *
	 * @param numParam
	 *            Number of param to get as simple param
	 * @return Simple name of the param
	 */
	protected String getSimpleParam(int numParam) {
		// Example: params "com.a.User,com.b.Order" and numParam 1 give "Order". An index out of
		// range gives "".
		String[] paramList = params.split(",");
		if (numParam >= 0 && paramList.length > numParam) {
			String[] nameClassSep = paramList[numParam].split("\\.");
			return nameClassSep[nameClassSep.length - 1];
		} else {
			return "";
		}
	}

	/**
	 * Assigns a value to a var in a object
	 *
	 * @param value
	 *            Value assigned to var
	 * @param var
	 *            Var object to update
	 */
	private void assignValueToVar(Object value, MapConverterVar var) {
		// A null value, such as a JSON null, leaves the var's field as it is.
		if (var == null || value == null)
			return;

		// Get eqs splitting
		List<String> eqs = new ArrayList<String>(Arrays.asList(var.eq.split("\\.")));

		// There are more than one eq with package in the converter and we need to get the root object of it
		Object object = getObject(eqs.get(0));
		if (eqs.size() > 0 && object != null) {
			// Deleting of eqs the first element named with package
			eqs.remove(0);
			assignValueToObject(value, object, eqs, var);
		}
	}

	/**
	 * Assign a value in a Object in position in eq
	 *
	 * @param value
	 *            Value to assign
	 * @param object
	 *            Object to check
	 * @param eqs
	 *            List of Strings with next positions of eq to check
	 * @param var
	 *            Var to assign
	 */
	private void assignValueToObject(Object value, Object object, List<String> eqs, MapConverterVar var) {
		if (eqs.size() <= 1) {
			// This point reached the end. First we check if there is multiples values with the same var name using list or List types or if eqs position is array
			int typeVariable = -1;
			if (eqs.size() > 0) {
				typeVariable = ReflectionUtils.getTypeField(object, eqs.get(0));
			}
			// Exact runtime classes are compared here, not instanceof. A single value sent to a
			// list field is wrapped in a one-element list.
			if (value.getClass().equals(List.class) || value.getClass().equals(ArrayList.class)
					|| typeVariable == ReflectionUtils.TYPE_LIST) {
				Object array = value;

				// If it is not an array we transform so we can access it as a List
				if (ReflectionUtils.getTypeObject(value) != ReflectionUtils.TYPE_LIST) {
					array = new ArrayList<Object>();
					((List) array).add(value);
				}

				// Elements that fail conversion are logged and skipped, so the assigned list can
				// be shorter than the input.
				List<Object> aObjects = new ArrayList<Object>();
				for (Object obj : (List) array) {
					// Map elements are converted with the converter named by var.type. receiver then
					// selects which of its result objects is kept.
					if (ReflectionUtils.getTypeObject(obj) == ReflectionUtils.TYPE_MAP) {
						// We get the Converter of the value
						MapConverter converter = getConverter((InputStream) null, var.type);

						if (converter == null) {
							ACML.e("ERROR PARSING: The converter with name '" + var.type + "' was not found");
						} else {
							List<Object> aObjectsReturn = converter.getConversion((Map<String, Object>) obj);
							if (aObjectsReturn == null) {
								ACML.e("ERROR PARSING: The converter with name '" + var.type
										+ "' couldn't be converted");
							} else {
								if (var.receiver < 0) {
									ACML.e("ERROR PARSING: The converter with name '" + name + "' and var '"
											+ var.name + "' need to set a 'receiver'");
								} else if (var.receiver >= aObjectsReturn.size()) {
									ACML.e("ERROR PARSING: The converter with name '" + name + "' and var '"
											+ var.name + "' has a receiver bigger than possible");
								} else {
									aObjects.add(aObjectsReturn.get(var.receiver));
								}
							}
						}
					} else {
						// Get the object with treated the type
						Object objValue = ReflectionUtils.getValueObject(obj, var.type);
						if (objValue == null) {
							ACML.e("ERROR PARSING: The converter var called '" + var.name + "' with type '"
									+ var.type + "' couldn't be converted");
						} else {
							aObjects.add(objValue);
						}
					}
				}
				ReflectionUtils.setValue(object, eqs.get(0), aObjects);
			} else if (ReflectionUtils.getTypeObject(value) == ReflectionUtils.TYPE_MAP) {
				// Here it is converter type so it could be more than one value to assign to the list of variables
				// We get the Converter of the value
				MapConverter converter = getConverter((InputStream) null, var.type);

				if (converter == null) {
					ACML.d("WARNING PARSING: The converter with name '" + var.type + "' in converter '" + name
							+ "' doesn't exist");
				} else {
					List<Object> aObjects = null;
					// senders hands this converter's param objects, by index, to the nested
					// converter, so it fills those instances instead of creating new ones.
					if (var.senders != null && var.senders.length() > 0) {
						List<Object> senders = getListSenders(var.senders);
						aObjects = converter.getConversion((Map<String, Object>) value, senders);
					} else {
						aObjects = converter.getConversion((Map<String, Object>) value);
					}

					// Once converter has been generated with senders, this will return all values to
					// variables in actual object being receiver the one to assign here
					if (var.receiver >= 0 && var.receiver < aObjects.size()) {
						ReflectionUtils.setValue(object, eqs.get(0), aObjects.get(var.receiver));
					} else if (var.senders == null || var.senders.length() == 0) {
						if (var.receiver < 0) {
							ACML.e("ERROR PARSING: The converter with name '" + name + "' and var '" + var.name
									+ "' need to set a 'receiver' or 'senders'");
						} else if (var.receiver >= aObjects.size()) {
							ACML.e("ERROR PARSING: The converter with name '" + name + "' and var '" + var.name
									+ "' has a receiver bigger than possible");
						}
					}
				}
			} else {
				// Simple type assignation with format if needed
				ReflectionUtils.setValue(object, eqs.get(0), value, var.format);
			}
		} else {
			// Here get until the end of eqs to assign the value
			// We need to get the object where the inside object will be inside
			Object objectValue = ReflectionUtils.getValue(object, eqs.get(0));
			if (objectValue == null) {
				objectValue = ReflectionUtils.getObject(object, eqs.get(0));
				ReflectionUtils.setValue(object, eqs.get(0), objectValue, var.format);
			}
			eqs.remove(0);

			// Do all assigns with this new value for more eq depth
			assignValueToObject(value, objectValue, eqs, var);
		}
	}

	/**
	 * Gets list of Parameters to send to the converter when getting its conversion
	 *
	 * @param senders
	 *            Position of parameters to send separated by comma
	 * @return LList of objects of parameters of the converter to send
	 */
	private List<Object> getListSenders(String senders) {
		List<Object> listSenders = new ArrayList<Object>();
		// Example: "0,2" selects paramsClass entries 0 and 2. Indices beyond the list are skipped,
		// and non-numeric entries throw NumberFormatException.
		List<String> numSenders = new ArrayList<String>(Arrays.asList(senders.split(",")));
		for (String sender : numSenders) {
			if (paramsClass.size() > Integer.parseInt(sender)) {
				listSenders.add(paramsClass.get(Integer.parseInt(sender)));
			}
		}
		return listSenders;
	}

	/**
	 * This method gets all the variables inside the object var passed.
	 *
	 * @param value
	 *            Value to be the base to extract values from
	 * @param name
	 *            name of object in value to be get from it
	 * @return List of pair with object where value tp assign will be found and var where the original value will be assigned (Returns list in case it object var
	 *         are repeated inside real object and so they need to be processed all)
	 */
	private List<Pair<Object, MapConverterVar>> getVar(Object value, String name) {
		List<Pair<Object, MapConverterVar>> varsReturn = new ArrayList<Pair<Object, MapConverterVar>>();
		for (MapConverterVar var : listVars) {
			if (var.name != null && var.name.length() > 0) {
				String[] varParts = var.name.split("\\.");

				// Check if the name is an array with format varName[position]
				String varName = varParts[0];
				int varArrayIndex = 0;
				// A first segment such as "items[2]" yields the name "items" and index 2. A
				// malformed index is logged and falls back to 0.
				if (varName.charAt(varName.length() - 1) == ']') {
					String[] arrayParts = varName.substring(0, varName.length() - 1).split("\\[");
					if (arrayParts.length > 1) {
						varName = arrayParts[0];
						try {
							varArrayIndex = Integer.parseInt(arrayParts[1]);
						} catch (Exception e) {
							ACML.d("The variale " + varName + " in converter '" + name + "' has incorrect array format");
						}
					}
				}

				if (varName.equalsIgnoreCase(name)) {
					// Descend only when a path remains and the value is a container. The clone
					// keeps the shared var untouched while its name and index change below.
					if (varParts.length > 1 && (value instanceof Map || value instanceof List)) {
						// In this event we are entering in a deeper level of eq's so we will search the value
						// inside these items
						MapConverterVar varCloned = var.clone();
						varCloned.name = var.name.substring(varParts[0].length() + 1);
						varCloned.positionArray = varArrayIndex;
						varsReturn.add(getVar(value, varCloned));
					} else {
						// If there are only one value deep we will clear the actual returned from
						// previus level and we will put this as the one to return
						varsReturn.clear();
						varsReturn.add(new Pair<Object, MapConverterVar>(value, var.clone()));
						return varsReturn;
					}
				}
			}
		}
		return varsReturn;
	}

	/**
	 * This method gets all the variables inside the object var passed.
	 *
	 * @param value
	 *            Value to be the base to extract values from
	 * @param var
	 *            Var acting as key for get its assigned value inside value
	 * @return pair with object where value to assign will be found and var where the original value will be assigned
	 */
	private Pair<Object, MapConverterVar> getVar(Object value, MapConverterVar var) {
		String[] varParts = var.name.split("\\.");

		// Check if the name is an array with format varName[position]
		String varName = varParts[0];
		int varArrayIndex = 0;
		if (varName.charAt(varName.length() - 1) == ']') {
			String[] arrayParts = varName.substring(0, varName.length() - 1).split("\\[");
			if (arrayParts.length > 1) {
				varName = arrayParts[0];
				try {
					varArrayIndex = Integer.parseInt(arrayParts[1]);
				} catch (Exception e) {
					ACML.d("The variale " + varName + " in converter '" + this.name + "' has incorrect array format");
				}
			}
		}

		Object nextValue = null;
		// Map keys are looked up exactly, whereas the top-level key is matched against var names
		// case-insensitively.
		if (value instanceof Map) {
			nextValue = ((Map) value).get(varName);
		} else if (value instanceof List) {
			if (((List) value).size() > var.positionArray) {
				nextValue = ((List) value).get(var.positionArray);
			}
		}

		if ((varParts.length > 1 || !(value instanceof Map)) && nextValue != null
				&& (nextValue instanceof Map || nextValue instanceof List)) {
			// In this event we are entering in a deeper level of eq's so we will search the value inside these items
			if (value instanceof Map) {
				// Strip the leading name segment only when a map key was consumed. For a list, the
				// same name is reused against the chosen element. Example: key "items" holding a
				// list of maps, var "items[1].id": the first level leaves name "id" with
				// positionArray 1, this level takes element 1, and the next level reads "id" from
				// that map.
				var.name = var.name.substring(varParts[0].length() + 1);
			}
			// Resets the index to the one from this level's segment, or 0 if it has none.
			var.positionArray = varArrayIndex;
			return getVar(nextValue, var);
		} else {
			if (nextValue != null) {
				// If there are only one value deep we will return this with the var
				return new Pair<Object, MapConverterVar>(nextValue, var);
			} else {
				// Here there is no nextValue because the Map does not have the value specified inside to get
				return new Pair<Object, MapConverterVar>(value, null);
			}
		}
	}

	/**
	 * Replicates MapConverter object
	 *
	 * @return Replica of MapConverter
	 */
	@Override
	public MapConverter clone() {
		// paramsClass and paramsNames are not copied. Each copy builds its own in
		// generateParamsClass.
		MapConverter converter = new MapConverter();
		converter.name = name;
		converter.classHeader = classHeader;
		converter.params = params;
		converter.extend = extend;
		converter.directTranslate = directTranslate;
		converter.listVars = new ArrayList<MapConverterVar>();
		for (MapConverterVar var : listVars) {
			converter.listVars.add(var.clone());
		}
		return converter;
	}

	/**
	 * Gets the conversion given a MapConverter and a Map dictionary
	 *
	 * @param dict
	 *            Map to convert int Objects
	 * @return List of param objects with the values assigned
	 */
	private List<Object> getConversion(Map<String, Object> dict) {
		return getConversion(dict, null);
	}

	/**
	 * Gets the conversion given a MapConverter and a Map dictionary
	 *
	 * @param dict
	 *            Map to convert int Objects
	 * @param senders
	 *            List of parameters to be send to the converter to get a value from them
	 * @return List of param objects with the values assigned
	 */
	public List<Object> getConversion(Map<String, Object> dict, List<Object> senders) {
		if (dict == null) {
			ACML.e("You are trying to convert a dict null");
			return null;
		}

		if (!generateParamsClass(senders)) {
			return null;
		}

		// Entries are applied in the map's iteration order, so a later entry writing the same
		// field overwrites an earlier one.
		for (Map.Entry<String, Object> keyValue : dict.entrySet()) {
			// Here we have the key/values from the Map dict. Key from this dict has to be compared
			// with all Variables (keyValue.getKey) defined in the MapConverter object (vars).
			// If coincidence, then we copy from dict to collection of classes.

			// This method gets us all objects in pair object/var to assign with this, key and value
			List<Pair<Object, MapConverterVar>> values = getVar(keyValue.getValue(), keyValue.getKey());
			for (Pair<Object, MapConverterVar> value : values) {
				assignValueToVar(value.first, value.second);
			}
		}

		// Returning all the loaded collection classes from current MapConverter object with
		// their values taken from dict.
		return paramsClass;

	}

	/**
	 * Gets Conversion from dict to objects
	 *
	 * @param is
	 *            InputStream with XML converters
	 * @param dict
	 *            Map to convert int Objects
	 * @return List of param objects with the values assigned
	 */
	public static List<Object> getConversionClass(InputStream is, Map<String, Object> dict) {
		return getConversionClass(is, dict, null);
	}

	/**
	 * Gets Conversion from dict to objects
	 *
	 * @param converters
	 *            List of MapConverter to use to make the conversion
	 * @param dict
	 *            Map to convert int Objects
	 * @return List of param objects with the values assigned
	 */
	public static List<Object> getConversionClass(List<MapConverter> converters, Map<String, Object> dict) {
		return getConversionClass(converters, dict, null);
	}

	/**
	 * Gets Conversion from dict to objects
	 *
	 * @param is
	 *            InputStream with XML converters
	 * @param senders
	 *            List of parameters to be send to the converter to get a value from them
	 * @param dict
	 *            Map to convert int Objects
	 * @return List of param objects with the values assigned
	 */
	public static List<Object> getConversionClass(InputStream is, Map<String, Object> dict, List<Object> senders) {
		return getConversionClass(getConverters(is), dict, senders);
	}

	/**
	 * Gets Conversion from dict to objects
	 *
	 * @param converters
	 *            List of MapConverter to use to make the conversion
	 * @param senders
	 *            List of parameters to be send to the converter to get a value from them
	 * @param dict
	 *            Map to convert int Objects
	 * @return List of param objects with the values assigned
	 */
	public static List<Object> getConversionClass(List<MapConverter> converters, Map<String, Object> dict, List<Object> senders) {
		// The outer key names the converter and its value is the map to convert. Only the first
		// key with a known converter is converted; unknown keys before it are logged.
		for (Map.Entry<String, Object> keyValue : dict.entrySet()) {
			MapConverter converter = getConverter(converters, keyValue.getKey());
			if (converter != null)
				return converter.getConversion((Map<String, Object>) keyValue.getValue(), senders);
			else {
				ACML.e("ERROR PARSING: Converter with name '" + keyValue.getKey() + "' was not found");
			}
		}

		return null;
	}

	/**
	 * Gets value from a Object when inversion is needed
	 *
	 * @param var
	 *            Var to be extracted from Object and assigned to a created dict
	 * @return Object value found for the key being this var
	 */
	private Object getEquivalent(MapConverterVar var) {
		// Get eqs splitting
		List<String> eqs = new ArrayList<String>(Arrays.asList(var.eq.split("\\.")));

		// There are more than one eq with package in the converter and we need to get the root object of it
		Object object = getObject(eqs.get(0));
		// An eq needs at least "Class.field". With a single segment the var is reported and left
		// out of the dict.
		if (eqs.size() > 1 && object != null) {
			// Deleting of eqs the first element named with package
			eqs.remove(0);
			return getEquivalent(var, eqs, object);
		} else {
			ACML.d("WARNING PARSING: Converter with name '" + name + "' has the param '" + var.name
					+ "' with wrong equivalent: '" + var.eq + "'");
		}

		return null;
	}

	/**
	 * Gets value from a Object when inversion is needed
	 *
	 * @param var
	 *            Var to be converted to a value
	 * @param eqs
	 *            List of strings with all the paths to reach the object value
	 * @param object
	 *            Root object
	 * @return Object value found for the key being this var
	 */
	private Object getEquivalent(MapConverterVar var, List<String> eqs, Object object) {
		if (eqs.size() == 1) {
			Object objValue = null;

			// An untyped var, or one typed int, float, double or String, is read as is. Any other
			// type names a converter used to turn the object into a nested dict.
			if (var.type == null || var.type.length() == 0 || var.type.equalsIgnoreCase("int")
					|| var.type.equalsIgnoreCase("float") || var.type.equalsIgnoreCase("double")
					|| var.type.equalsIgnoreCase("String")) {
				objValue = ReflectionUtils.getValue(object, eqs.get(0));
			} else {
				// We get value
				Object objectRef = ReflectionUtils.getValue(object, eqs.get(0));
				int objectRefType = ReflectionUtils.getTypeObject(objectRef);
				// A null reference, or an int, float or double, yields null, so the var is
				// omitted from the dict.
				if (objectRef == null || objectRefType == ReflectionUtils.TYPE_INT
						|| objectRefType == ReflectionUtils.TYPE_FLOAT || objectRefType == ReflectionUtils.TYPE_DOUBLE) {
					return null;
				} else {
					// For a list each element is inverted separately, giving a list of dicts.
					if (objectRefType == ReflectionUtils.TYPE_LIST) {
						List<Object> aObjects = new ArrayList<Object>();
						for (Object objRef : (List) objectRef) {
							List<Object> lObjRef = new ArrayList<Object>();
							lObjRef.add(objRef);
							Object inversion = getInversionDict((InputStream) null, var.type, lObjRef);
							aObjects.add(inversion);
						}
						objValue = aObjects;
					} else {
						List<Object> lObjectRef = new ArrayList<Object>();
						lObjectRef.add(objectRef);
						objValue = getInversionDict((InputStream) null, var.type, lObjectRef);
					}
				}
			}

			return objValue;
		} else {
			// Here get until the end of eqs to assign the value
			Object objectRef = ReflectionUtils.getValue(object, eqs.get(0));
			eqs.remove(0);

			// Do all assigns with this new value for more eq depth
			return getEquivalent(var, eqs, objectRef);
		}
	}

	/**
	 * Gets Conversion from object to dict using a MapConverter to perform the conversion
	 *
	 * @param is
	 *            InputStream with XML converters
	 * @param oneParam
	 *            Object with one parameters to use to get inversion
	 * @return Map of values assigned as Objects and a key
	 */
	public static Map<String, Object> getInversionDict(InputStream is, String name, Object oneParam) {
		return getInversionDict(getConverters(is), name, oneParam);
	}

	/**
	 * Gets Conversion from object to dict using a MapConverter to perform the conversion
	 *
	 * @param converters
	 *            List of MapConverter to use to make the conversion
	 * @param oneParam
	 *            Object with one parameters to use to get inversion
	 * @return Map of values assigned as Objects and a key
	 */
	public static Map<String, Object> getInversionDict(List<MapConverter> converters, String name, Object oneParam) {
		List<Object> listParams = new ArrayList<Object>();
		listParams.add(oneParam);
		return getInversionDict(converters, name, listParams);
	}

	/**
	 * Gets Conversion from object to dict
	 *
	 * @param is
	 *            InputStream with XML converters
	 * @param name
	 *            Name of the Converter to use for getting the conversion if exists
	 * @param listParams
	 *            List of Objects with parameters to use to get inversion
	 * @return Map of values assigned as Objects and a key
	 */
	public static Map<String, Object> getInversionDict(InputStream is, String name, List<Object> listParams) {
		return getInversionDict(getConverters(is), name, listParams);
	}

	/**
	 * Gets Conversion from object to dict
	 *
	 * @param converters
	 *            List of MapConverter to use to make the conversion
	 * @param name
	 *            Name of the Converter to use for getting the conversion if exists
	 * @param listParams
	 *            List of Objects with parameters to use to get inversion
	 * @return Map of values assigned as Objects and a key
	 */
	public static Map<String, Object> getInversionDict(List<MapConverter> converters, String name, List<Object> listParams) {
		MapConverter converter = getConverter(converters, name);
		if (converter != null) {
			// listParams serve as the sender instances, so values are read from them. Params with
			// no matching object are read from fresh instances.
			if (!converter.generateParamsClass(listParams)) {
				return null;
			}

			Map<String, Object> dictVirtual = new HashMap<String, Object>();
			for (MapConverterVar var : converter.listVars) {
				Object data = converter.getEquivalent(var);
				// Null values are left out rather than stored as null entries.
				if (data != null)
					dictVirtual.put(var.name, data);
			}

			// classHeader wraps the result under the converter name, e.g. {"User": {...}}. That is
			// the shape getConversionClass reads back.
			if (converter.classHeader) {
				Map<String, Object> dictRootVirtual = new HashMap<String, Object>();
				dictRootVirtual.put(name, dictVirtual);
				return dictRootVirtual;
			} else {
				return dictVirtual;
			}
		}

		return null;
	}
}
