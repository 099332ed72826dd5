/*
 * Holds two static tables shared by the whole app: localised strings read from a /lang.props
 * resource, and user settings kept in record 1 of the "Aptb" record store as comma-separated
 * key|value pairs. The constructor loads the settings and loadResource fills the strings; both
 * must run before the getters are used, because the getters return null for missing keys.
 * saveSettings writes a fixed set of keys back into the same record. The class also offers
 * random-number helpers and builds a font from resource values.
 */
package com.privodor.projects.apty;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class Config  {
	
	/* Hashtable of resources for localised implementation - filled by loadResource. */
	private static Hashtable resources = new Hashtable(); 
	/* Settings hashtable is a hashtable of user settings which persists using a recordstore. */
	public static Hashtable settings = new Hashtable();
	/* Recordstore object is used to persist settings made by the user. */
	private static RecordStore recordStore = null;
	/* Random object draws the numbers of randomInRange. */
	private static Random random = new Random();
	
	public Config(){
		loadSettings();
	}
	/**
	 * Opening with create=false fails when the store does not exist yet, so the catch creates it
	 * and seeds it with a default record. That first record gets id 1, which both the parse below
	 * and saveSettings depend on.
	 */
	private static void loadSettings(){
        
		try{
			 recordStore = RecordStore.openRecordStore("Aptb", false);		
			}catch(Exception e){
				try{				
					 System.out.println(e);
					 recordStore = RecordStore.openRecordStore("Aptb", true);
					 String data = "lhs1|2"+","+"lhs2|19"+","+"rhs1|2"+","+"rhs2|19"+","+
					 "factors|false"+","+"random|false"+","+
					 "waitTime|4"+","+"defaultOperation|4"+","+"numDigits|2"+","+
					 "incremental|false"+","+"rot_base|25";
					 recordStore.addRecord(data.getBytes(), 0,data.length());
				}catch(Exception p){
					
			        p.printStackTrace();
				}
			}
		        
	    try {			        		     	
	    	// Parses text of the form "k|v,k|v"; for example, "waitTime|4" puts "4" under
	    	// "waitTime". key is cleared after each put, so a pair with no value adds nothing.
	    	Vector v = Config.splitAll(new String(recordStore.getRecord(1)), ',');
	    	String key = "";
		    	for(int i=0;i<v.size();i++){
		    		Vector s = Config.splitAll(""+v.elementAt(i), '|');
		    		for(int j=0;j<s.size();j++){
		    			if(j==0)key = ""+ s.elementAt(j);
		    			if(j==1){
		    				String value = ""+ s.elementAt(j);
		    				settings.put(key, value);
		    				key = "";
		    			}			    				    			
		    		}		    		   
		    	}		    		
	    }catch (Exception e) {

	        e.printStackTrace();
        }
	}
    /**
     * Overwrites record 1 with all eleven keys in a fixed order. A key missing from settings is
     * written as the text "null", and keys not listed here are never persisted.
     */
    public static void saveSettings(){
    	try {
	            String data =   ("lhs1|" + Config.settings.get("lhs1") +
					            "," +
					            "lhs2|" + Config.settings.get("lhs2") +
					            "," +					           
					            "rhs1|" + Config.settings.get("rhs1") +
					            "," +
					            "rhs2|" + Config.settings.get("rhs2") +
					            "," +	
					            "factors|" + Config.settings.get("factors") +
					            "," +
					            "random|" + Config.settings.get("random") +
					            "," +	
					            "waitTime|" + Config.settings.get("waitTime") +
					            "," +
					            "defaultOperation|" + Config.settings.get("defaultOperation") +
					            "," +	
					            "numDigits|" + Config.settings.get("numDigits") +
					            "," +
					            "incremental|" + Config.settings.get("incremental") +
					            "," +					            
					            "rot_base|" + Config.settings.get("rot_base")
					            );
	            recordStore.setRecord(1, data.getBytes(), 0, data.length());	
        } catch (Exception e) {
	        e.printStackTrace();
	    }     
    }

    /* Splits at the first delimiter; the second element stays null if there is none. */
    private static String[] splitPair(String str, char delimiter){
    	
    	String[] strs = new String[2];
    	
    	int i = str.indexOf(delimiter);
		if( i != -1){ 
			// trim also strips the '\r' left over from CRLF line endings, as well as spaces around
			// the delimiter.
			strs[0] = str.substring(0,i).trim(); 
			strs[1] = str.substring(i+1).trim(); 
		}	
		else strs[0] = str.trim();

		return strs;
    }
    
    /**
     * Keeps splitting the remainder. The loop stops when the remainder is empty, or when no
     * delimiter remains, leaving strs[1] null so length() throws and the catch ends the loop. For
     * example, "a,b" yields [a, b], and "a," yields [a].
     */
    private static Vector splitAll(String str, char delimiter){
    	Vector v = new Vector();
    	
    	String[] strs = Config.splitPair(str,delimiter);
		v.addElement(strs[0]); 
		try{
		while(strs[1].length()>0){
			strs = Config.splitPair(strs[1],delimiter);
			v.addElement(strs[0]); 
		}}catch(Exception e){}
		
		return v;
    }
    
	/**
	 * Reads the whole resource one byte at a time, decodes it as UTF-8, splits the text into lines,
	 * and splits each line at its first '='. If a line has no '=', str[1] is null, its trim throws,
	 * and the catch stops loading; entries read before that line are kept.
	 */
	public final void loadResource( String lang ) {

		try {
			/* Loading the .props resource dynamically - add any desired 'lang.props' file */
			InputStream in = getClass().getResourceAsStream("/"+lang+".props");

			StringBuffer strbuf = new StringBuffer();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1];
			while(in.read(buffer) != -1){
				bytes.write(buffer[0]);
			}
			in.close();
			strbuf.append(new String(bytes.toByteArray(), "UTF-8"));
			
			/* Loading key values in resources hashtable */
			Vector v = Config.splitAll(strbuf.toString(), '\n');
		
			String str[];
			for(int i=0;i<v.size();i++){
				str = Config.splitPair((String)v.elementAt(i), '=');
				// A key that appears more than once keeps its last value.
				resources.put(str[0].trim(), str[1].trim());
			}
		} catch (IOException ioe) {
			/* TODO find the appropriate error handling routine */
			System.out.println(ioe.getMessage());
		} catch (Exception e) {
			/* TODO find the appropriate error handling routine */
			System.out.println(e.getMessage());
		} 
	}

	/* Returns the localised resource string for the key */
	public static String getResource(String key){
		return (String)resources.get(key);
	}
	
	/* Returns the user setting for the key */
	public static String getSetting(String key){
		return (String)settings.get(key);
	}	
	/**
	 * Stores a new setting value in the settings variable
	 * @param key Name of the setting variable
	 * @param value Value of the setting variable
	 */
	public static void putSetting(String key, String value){
		settings.put(key, value);
	}	
	/**
	 * The unsigned shift makes the random int non-negative, so the remainder lies in 0..(to-from)
	 * and the result in from..to inclusive. For example, from=2 and to=19 gives a remainder in
	 * 0..17 and a result in 2..19. One generator serves all draws, so draws made in the same
	 * millisecond differ.
	 */
	public static int randomInRange(int from, int to)
	{    int num = random.nextInt() >>> 1;
		return num % (to + 1 - from) + from;
	}	
	/**
	 * Builds min as 1 followed by digits-1 zeros and max as that many nines; for example, digits=3
	 * gives 100..999. The second loop redraws on each pass, so only the last draw is returned.
	 */
	public static int randomWithDigits(int digits){
		String result = "";		
		String min = "1", max = "";
		for(int i=0;i<digits;i++){
			min = (i!=0)? (min + "0"):min;
			max += "9";	
		}
		for(int i=0;i<digits;i++){			
			result = "" + randomInRange(Integer.parseInt(min), Integer.parseInt(max));
		}
		return Integer.parseInt(result);
	}
 	/**
 	 * The face, style and size come from resources as integer strings and are passed straight to
 	 * Font.getFont, so they must be valid MIDP font constants.
 	 */
 	public static Font createFont() {
        Font font = Font.getFont(
        		Integer.parseInt(Config.getResource("fontType")),
        		Integer.parseInt(Config.getResource("fontStyle")),
        		Integer.parseInt(Config.getResource("fontSize")));
        return font;
    }
}
