/*
 * Prints the package implementation title and version plus JVM and OS details when run with the
 * single argument -v.
 */
package com.syrerio.das.ordb;

import java.util.Properties;

/**
 * PackageInfo - provide package, version and environment info
 */
public class PackageInfo {

public static void main(String[] args) {
    	
    // Any other argument list, including none or -v followed by more arguments, prints nothing.
    if ( (args.length == 1) && (args[0].equals("-v")) ) {
    	
    	Properties sysProps = null;
    	Package thisPkg = null;
    	String specTitle = null;
    	String specVersion = null;
    	String implTitle = null;
    	String implVersion = null;
    	String jvmVersion = null;
    	String jvmVendor = null;
    	String osName = null;
    	String osArch = null;

        sysProps = System.getProperties();
    	// Package attributes come from the jar manifest; when absent the getters return null,
    	// which prints as the text null.
    	thisPkg = Package.getPackage("com.syrerio.das.ordb");
    	specTitle = thisPkg.getSpecificationTitle();
    	specVersion = thisPkg.getSpecificationVersion();
    	implTitle = thisPkg.getImplementationTitle();
    	implVersion = thisPkg.getImplementationVersion();
    	jvmVersion = sysProps.getProperty("java.vm.version");
    	jvmVendor = sysProps.getProperty("java.vm.vendor");
    	osName = sysProps.getProperty("os.name");
    	osArch = sysProps.getProperty("os.arch");
    	
		// The leading newline puts a blank line before the report.
		System.out.println("\nPackage: "+implTitle);
		System.out.println("Implementation version: "+implVersion);
		System.out.println("JVM: "+jvmVendor+", "+jvmVersion);
		System.out.println("OS: "+osName+", "+osArch);
    		
    }
    	
} //main()

} //class
