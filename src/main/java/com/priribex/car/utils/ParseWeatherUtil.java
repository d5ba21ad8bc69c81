/*
 * Loads the bundled citys_car XML resource with a pull parser into a list of ProvinceBean objects,
 * each holding its CityBean children. A province opens on <p>, takes its name from <pn> and is
 * added to the list on </p>; a city opens on <c>, takes its name from <cn> and joins the current
 * province on </c>. The two current-element variables carry across loop passes, so <pn> and <c>
 * must sit inside a <p>, and <cn> inside a <c>, or the parse hits a null.
 */
package com.priribex.car.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.priribex.car.R;
import com.priribex.car.entity.address.CityBean;
import com.priribex.car.entity.address.ProvinceBean;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseWeatherUtil {

	public static List<ProvinceBean> parseXMLTool(Context context) {
		// Stays null when any exception occurs, including a malformed file or a failed attribute
		// cast.
		List<ProvinceBean> list = null;
		try {
			XmlResourceParser xmlResParson = context.getResources().getXml(
					R.xml.citys_car);
			list = parseXml(xmlResParson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	private static List<ProvinceBean> parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
		ProvinceBean parseProvinceEntity = null;
		CityBean cityEntity = null;
		List<ProvinceBean> parseProvinceEntityList = new LinkedList<ProvinceBean>();

		int eventType;
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			String nodeName = "";
			switch (eventType) {
			case XmlPullParser.START_TAG:
				nodeName = parser.getName();
				if ("p".equals(nodeName)) {
					parseProvinceEntity = new ProvinceBean();
					setIntanceAttribute(parser, parseProvinceEntity);
				} else if ("pn".equals(nodeName)) {
					// nextText leaves the parser on the closing tag, so the next loop call moves
					// past it and that END_TAG never reaches the switch.
					parseProvinceEntity.setPn(parser.nextText());
				}

				else if ("c".equals(nodeName)) {
					cityEntity = new CityBean();
					setIntanceAttribute(parser, cityEntity);
				} else if ("cn".equals(nodeName)) {
					cityEntity.setCn(parser.nextText());
				}
				
				break;
			case XmlPullParser.END_TAG:
				nodeName = parser.getName();
				if ("c".equals(nodeName)) {
					parseProvinceEntity.getCities().add(cityEntity);
				} else if ("p".equals(nodeName)) {
					parseProvinceEntityList.add(parseProvinceEntity);
				}
				break;
			}

		}
		return parseProvinceEntityList;
	}

	private static void setIntanceAttribute(XmlPullParser parser, Object bean) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			// p_id goes into a ProvinceBean and every other listed attribute into a CityBean, so a
			// city attribute on <p> throws ClassCastException; unlisted names are ignored.
			if("p_id".equals(name)){
				((ProvinceBean)bean).setP_id(value);
			}
			else if("c_id".equals(name)){
				((CityBean)bean).setC_id(value);
			}
			else if("abbr".equals(name)){
				((CityBean)bean).setAbbr(value);
			}
			else if("engine".equals(name)){
				((CityBean)bean).setEngine(value);
			}
			else if("engineno".equals(name)){
				((CityBean)bean).setEngineno(value);
			}
			else if("classa".equals(name)){
				((CityBean)bean).setClassa(value);
			}
			else if("classno".equals(name)){
				((CityBean)bean).setClassno(value);
			}
		}
		
	}
}
