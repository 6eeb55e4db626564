/*
 * Fixed option lists for three search filters on commercial property. Each list is an ordered
 * sequence of key/value pairs, where the key is a code and the value the label to display. The
 * lists are filled once by static initializers when the class loads. They are plain ArrayLists
 * shared by the whole process. Every list begins with an empty key labelled "Geen voorkeur".
 */
package nl.quarevia.makelaardijapp;

import java.util.ArrayList;
import java.util.List;

public class MaskConstants {

	public static final List<KeyValue> BOG_SOORT_LIST = new ArrayList<KeyValue>();
	public static final List<KeyValue> BOG_OPPERVLAKTE_LIST = new ArrayList<KeyValue>();
	public static final List<KeyValue> BOG_BOUWVORM_LIST = new ArrayList<KeyValue>();
	
	static {
	       // The empty key is the no-preference entry. Codes run 1, 2, 3, 5, 6, 7, with 4 absent.
	       BOG_SOORT_LIST.add(new KeyValue("","Geen voorkeur"));
	       BOG_SOORT_LIST.add(new KeyValue("1","Winkelruimte"));
	       BOG_SOORT_LIST.add(new KeyValue("2","Kantoorruimte"));
	       BOG_SOORT_LIST.add(new KeyValue("3","Bedrijfsruimte"));
	       BOG_SOORT_LIST.add(new KeyValue("5","Horeca"));
	       BOG_SOORT_LIST.add(new KeyValue("6","Bouwgrond"));
	       BOG_SOORT_LIST.add(new KeyValue("7","Overig"));	       
	}

	static {
		BOG_OPPERVLAKTE_LIST.add(new KeyValue("","Geen voorkeur"));
		// Each key is the number that appears in its label, in ascending order.
		BOG_OPPERVLAKTE_LIST.add(new KeyValue("50","50+ m\u00B2"));
		BOG_OPPERVLAKTE_LIST.add(new KeyValue("100","100+ m\u00B2"));
		BOG_OPPERVLAKTE_LIST.add(new KeyValue("200","200+ m\u00B2"));
		BOG_OPPERVLAKTE_LIST.add(new KeyValue("300","300+ m\u00B2"));
		BOG_OPPERVLAKTE_LIST.add(new KeyValue("400","400+ m\u00B2"));
		BOG_OPPERVLAKTE_LIST.add(new KeyValue("500","500+ m\u00B2"));
		BOG_OPPERVLAKTE_LIST.add(new KeyValue("750","750+ m\u00B2"));
		BOG_OPPERVLAKTE_LIST.add(new KeyValue("1000","1000+ m\u00B2"));
		BOG_OPPERVLAKTE_LIST.add(new KeyValue("1500","1500+ m\u00B2"));
		BOG_OPPERVLAKTE_LIST.add(new KeyValue("3000","3000+ m\u00B2"));
		BOG_OPPERVLAKTE_LIST.add(new KeyValue("5000","5000+ m\u00B2"));
		BOG_OPPERVLAKTE_LIST.add(new KeyValue("7500","7500+ m\u00B2"));
	}

	static {
	       // Same layout as the other lists: an empty key first, then numbered codes.
	       BOG_BOUWVORM_LIST.add(new KeyValue("","Geen voorkeur"));	
	       BOG_BOUWVORM_LIST.add(new KeyValue("1","Nieuwbouw"));	       
	       BOG_BOUWVORM_LIST.add(new KeyValue("2","Bestaande bouw"));	       
	       BOG_BOUWVORM_LIST.add(new KeyValue("3","N.v.t."));
	}

	/**
	 * Pair whose fields are set only in the constructor and exposed through getters alone. The
	 * constructor takes the key first and the value second.
	 */
	public static class KeyValue {
	    private String value;
	    private String key;

	    public KeyValue(String key, String value) {
	        this.key = key;
	        this.value = value;
	    }

		public String getValue() {
			return value;
		}
	    public String getKey() {
			return key;
		}
	}
}
