/*
 * Package-private constants for the relational mapping layer: a retry limit, a retry pause and 120
 * numbered probe identifiers. Each PROBEnnn holds exactly the integer nnn, running from 1 to 120
 * with no gaps or repeats. As compile-time constants the values are inlined into every class that
 * uses them, so changing one means recompiling those classes. If a caller pauses
 * RETRY_WAIT_IN_MILLIS before each of MAXIMUM_RETRY_COUNT retries, the longest total wait is 100 ×
 * 500 ms = 50 seconds.
 */
package com.syrerio.das.ordb;

/**
 * IRdbConstants.java
 */
 

interface IRdbConstants
{

	/** The Tivoli copyright */
	
	final static String COPYRIGHT =
		"Licensed Materials - Property of Tivoli Systems\n"
			+ "(C)Copyright by Tivoli Systems, an IBM Company 1999.\n"
			+ "All Rights Reserved.\n"
			+ "US Government Users Restricted Rights - Use, duplication \n"
			+ "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	/** The Maximum retry count when issuing a RETRY command  */
	public final static int MAXIMUM_RETRY_COUNT = 100;

	/** The sleep time for doing RETRY */
	public final static int RETRY_WAIT_IN_MILLIS = 500;

	/**
	 * Same numbering scheme as the private PROBE001 and PROBE002 in RdbAttribute, which passes
	 * them with a method name to RdbErrorException to tell its two failure points apart. This
	 * block holds 1 to 20.
	 */
	public static final int PROBE001 = 1;
	public static final int PROBE002 = 2;
	public static final int PROBE003 = 3;
	public static final int PROBE004 = 4;
	public static final int PROBE005 = 5;
	public static final int PROBE006 = 6;
	public static final int PROBE007 = 7;
	public static final int PROBE008 = 8;
	public static final int PROBE009 = 9;
	public static final int PROBE010 = 10;
	public static final int PROBE011 = 11;
	public static final int PROBE012 = 12;
	public static final int PROBE013 = 13;
	public static final int PROBE014 = 14;
	public static final int PROBE015 = 15;
	public static final int PROBE016 = 16;
	public static final int PROBE017 = 17;
	public static final int PROBE018 = 18;
	public static final int PROBE019 = 19;
	public static final int PROBE020 = 20;

	/**
	 * Block 21 to 36, sixteen values; the name suffix always equals the value, so a probe number
	 * seen at runtime maps straight back to its constant.
	 */
	public static final int PROBE021 = 21;
	public static final int PROBE022 = 22;
	public static final int PROBE023 = 23;
	public static final int PROBE024 = 24;
	public static final int PROBE025 = 25;
	public static final int PROBE026 = 26;
	public static final int PROBE027 = 27;
	public static final int PROBE028 = 28;
	public static final int PROBE029 = 29;
	public static final int PROBE030 = 30;
	public static final int PROBE031 = 31;
	public static final int PROBE032 = 32;
	public static final int PROBE033 = 33;
	public static final int PROBE034 = 34;
	public static final int PROBE035 = 35;
	public static final int PROBE036 = 36;

	/**
	 * Block 37 to 51, fifteen values; the blank lines only group the constants visually and mean
	 * nothing to the compiler.
	 */
	public static final int PROBE037 = 37;
	public static final int PROBE038 = 38;
	public static final int PROBE039 = 39;
	public static final int PROBE040 = 40;
	public static final int PROBE041 = 41;
	public static final int PROBE042 = 42;
	public static final int PROBE043 = 43;
	public static final int PROBE044 = 44;
	public static final int PROBE045 = 45;
	public static final int PROBE046 = 46;
	public static final int PROBE047 = 47;
	public static final int PROBE048 = 48;
	public static final int PROBE049 = 49;
	public static final int PROBE050 = 50;
	public static final int PROBE051 = 51;


	/**
	 * Block 52 to 60, nine values, the shortest run in the file.
	 */
	public static final int PROBE052 = 52;
	public static final int PROBE053 = 53;
	public static final int PROBE054 = 54;
	public static final int PROBE055 = 55;
	public static final int PROBE056 = 56;
	public static final int PROBE057 = 57;
	public static final int PROBE058 = 58;
	public static final int PROBE059 = 59;
	public static final int PROBE060 = 60;

	/**
	 * Block 61 to 75, fifteen values.
	 */
	public static final int PROBE061 = 61;
	public static final int PROBE062 = 62;
	public static final int PROBE063 = 63;
	public static final int PROBE064 = 64;
	public static final int PROBE065 = 65;
	public static final int PROBE066 = 66;
	public static final int PROBE067 = 67;
	public static final int PROBE068 = 68;
	public static final int PROBE069 = 69;
	public static final int PROBE070 = 70;
	public static final int PROBE071 = 71;
	public static final int PROBE072 = 72;
	public static final int PROBE073 = 73;
	public static final int PROBE074 = 74;
	public static final int PROBE075 = 75;

	/**
	 * Block 76 to 100, twenty-five values, the longest run; names are padded to three digits, so
	 * PROBE001 through PROBE100 also sort in numeric order as text.
	 */
	public static final int PROBE076 = 76;
	public static final int PROBE077 = 77;
	public static final int PROBE078 = 78;
	public static final int PROBE079 = 79;
	public static final int PROBE080 = 80;
	public static final int PROBE081 = 81;
	public static final int PROBE082 = 82;
	public static final int PROBE083 = 83;
	public static final int PROBE084 = 84;
	public static final int PROBE085 = 85;
	public static final int PROBE086 = 86;
	public static final int PROBE087 = 87;
	public static final int PROBE088 = 88;
	public static final int PROBE089 = 89;
	public static final int PROBE090 = 90;
	public static final int PROBE091 = 91;
	public static final int PROBE092 = 92;
	public static final int PROBE093 = 93;
	public static final int PROBE094 = 94;
	public static final int PROBE095 = 95;
	public static final int PROBE096 = 96;
	public static final int PROBE097 = 97;
	public static final int PROBE098 = 98;
	public static final int PROBE099 = 99;
	public static final int PROBE100 = 100;

	/**
	 * Block 101 to 120, twenty values; PROBE120 is the highest value declared, so the 120 probes
	 * fill the range 1 to 120 exactly.
	 */
	public static final int PROBE101 = 101;
	public static final int PROBE102 = 102;
	public static final int PROBE103 = 103;
	public static final int PROBE104 = 104;
	public static final int PROBE105 = 105;
	public static final int PROBE106 = 106;
	public static final int PROBE107 = 107;
	public static final int PROBE108 = 108;
	public static final int PROBE109 = 109;
	public static final int PROBE110 = 110;
	public static final int PROBE111 = 111;
	public static final int PROBE112 = 112;
	public static final int PROBE113 = 113;
	public static final int PROBE114 = 114;
	public static final int PROBE115 = 115;
	public static final int PROBE116 = 116;
	public static final int PROBE117 = 117;
	public static final int PROBE118 = 118;
	public static final int PROBE119 = 119;
	public static final int PROBE120 = 120;

} /* ENDINTERFACE */
