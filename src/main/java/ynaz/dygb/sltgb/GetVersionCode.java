package ynaz.dygb.sltgb;

public class GetVersionCode {
	
	public static void main(String[] args){
		
		String VersionName="1.0.0";
		System.out.println(VersionName);
		
	}
}
