/*
 * Prints a fixed version name string to standard output when run.
 */
package ynaz.dygb.sltgb;

public class GetVersionCode {
	
	public static void main(String[] args){
		
		String versionName="1.0.0";
		System.out.println(versionName);
		
	}
}
