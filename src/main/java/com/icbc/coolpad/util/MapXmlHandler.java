/*
 * Parses an XML list of terminal locations with SAX into TerminalInfo records. Each Map element at
 * nesting depth 2 is one record, whose values come from its Field children keyed by their id
 * attribute. A Field with id count directly inside the depth-1 Map sets the declared record count.
 * characters gathers Field text into instance fields, and the end of a depth-2 Map either builds a
 * TerminalInfo or merges the values into the previous one; call getPois and getPoiCount after
 * parsing ends.
 */
package com.icbc.coolpad.util;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.icbc.coolpad.terminal.TerminalInfo;

public class MapXmlHandler extends DefaultHandler {

  private int poiCount;
  
	private String currentField;
	
	private String          title;
	private double          longitude;
	private double          latitude;
	private int             machineType;
	private String          address;
	private String          perPhoneNumber;//个人电话
	private String          perWorkTime;//个人营业时间
	private String          perWorkday;//个人营业日
	private String          corpPhoneNumber;//商户电话
	private String          corpWorkday;//商户营业日
	private String          corpWorkTime;//商户营业时间
	
	private int             terminalType;
	
	private ArrayList<TerminalInfo> poiList = new ArrayList<TerminalInfo>();

	private TerminalInfo currentPoi = null;

	private int depth = 0;
	
	private boolean inCount = false;
	
	private boolean inField = false;

	private StringBuilder text = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver text in several chunks (around an entity such as &amp;). They are joined,
		// and the value is set again from the text so far.
		String chars = text.append(ch, start, length).toString();
		if(inCount){
		  try{
	      // An unparsable count sets poiCount to 0 instead of failing the parse.
	      poiCount = Integer.parseInt(chars);
      }catch(Exception e){
      	poiCount = 0;
      }
		}else if(inField){
		  setField(currentField, chars);
		}
	}
	
	private boolean setField(String id,String value){
		// Empty values are skipped, so an empty Field keeps the earlier value; a non-numeric
		// coordinate or type value throws NumberFormatException out of characters.
		if(value!=null&&!value.equals("")){
			if(id.equals("title")){
		    title = value;
			}else if (id.equals("longitude")){
		    longitude = Double.parseDouble(value);
			}else if (id.equals("latitude")){
		    latitude = Double.parseDouble(value);
			}else if (id.equals("corpPhoneNumber")){
				corpPhoneNumber = value;
			}else if (id.equals("corpWorkTime")){
		 		corpWorkTime = value;
			}else if (id.equals("perPhoneNumber")){
				perPhoneNumber = value;
			}else if (id.equals("perWorkTime")){
				perWorkTime = value;
			}else if(id.equals("address")){
				address = value;
			}else if(id.equals("terminalType")){
				terminalType = Integer.parseInt(value);
			}else if(id.equals("machineType")){
				machineType = Integer.parseInt(value);
			}else if(id.equals("perWorkday")){
				perWorkday = value;
			}else if(id.equals("corpWorkday")){
				corpWorkday = value;
			}else{
				return false;
			}
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void endElement(String uri, String name, String qName) {
	  if(name.equals("Map")){
	    // depth-- yields the old value, so only a Map closing at depth 2 ends a record: with
	    // <Map><Map>…</Map></Map>, the inner close sees 2 and the outer close sees 1.
	    if(2==(depth--)){
	    	int last = poiList.size() - 1;
	    	TerminalInfo t = null;
	    	if(last>=0){
	    		t = poiList.get(last);
	    	}
	    	// A record is merged when its terminalType equals the previous record's getType() and
	    	// its longitude and latitude equal that record's getLatitude() and getLongitude(); the
	    	// merge adds machineType to that record and lowers poiCount by 1.
	    	if(t!=null&&terminalType==t.getType()&&longitude==t.getLatitude()&&latitude==t.getLongitude()){
	    		poiCount--;
	    		t.addType(machineType);
	    	}else{
					currentPoi = new TerminalInfo(title, longitude, latitude, machineType, terminalType, address ,perPhoneNumber, perWorkTime, corpPhoneNumber, corpWorkTime,perWorkday,corpWorkday);
					poiList.add(currentPoi);
	    	}
					// Only the phone, workday and work-time fields are cleared here; title,
					// coordinates, address and both type fields keep their values into the next
					// record.
					perPhoneNumber = "";
					perWorkday = "";
					perWorkTime = "";
					corpPhoneNumber = "";
					corpWorkday = "";
					corpWorkTime = "";
	    }
	  }else if(name.equals("Field")){
	  	inField = false;
	  }
		if (currentField.equals("count")) {
			inCount = false;
		}
	}

	public TerminalInfo[] getPois() {
		// The array holds every record parsed, whatever count was declared.
		TerminalInfo[] pois = new TerminalInfo[poiList.size()];
		int i = 0;
		for (TerminalInfo poi : poiList) {
			pois[i] = poi;
			i++;
		}

		return pois;
	}
	
  public int getPoiCount() {
    return poiCount;
  }
	
	@Override
	public void startElement(String uri, String name, String qName,
			Attributes atts) {
	  if(name.equals("Map")){
	  	depth++;
	  } else if (name.equals("Field")) {
			currentField = atts.getValue("id");
			inField = true;
			// The buffer is emptied at each Field start, so the text gathered in characters
			// belongs only to this Field.
			text.setLength(0);
			if (currentField.equals("count")&&1==depth) {
				inCount = true;
			}
		}
	}
}
