package keg.compound;

/**
 * Element symbols.
 */
public class PeriodicTable {

	/**
	 * Returns the element symbol in its proper case when label names an element in any case
	 * ("CL" gives "Cl"); any other text comes back unchanged.
	 */
	public static String getName(String label){
		for (int i=1; i<DEBT.periodic_label.length; i++){
			if (DEBT.periodic_label[i].equalsIgnoreCase(label)) return DEBT.periodic_label[i];
		}
		return label;
	}
}
