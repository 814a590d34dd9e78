package beacon;

import beacon.entity.Triple;

import java.text.DecimalFormat;

public class Config {
	//your files' path
	public static String rawDataPath = "./Download/sensorData/";
	/**
	 * These paths are built once, when the class loads, so changing rawDataPath later does not
	 * move them.
	 */
	public static String linDataPrefix = (rawDataPath+"lin-");
	public static String graDataPrefix = (rawDataPath+"gra-");
	public static String magDataPrefix = (rawDataPath+"mag-");
	/**
	 * With the default this resolves to ./Download/output/, a sibling of the scanned input folder,
	 * so results are not picked up as input.
	 */
	public static String outputDataPath = (rawDataPath+"../output/");
	public static String accOutputPath = (outputDataPath+"acc/");
	public static String graOutputPath = (outputDataPath+"gra/");
	public static String magOutputPath = (outputDataPath+"mag/");
	
	//Utility config
	public static int slotThrehold = 100;
	
	//Bump detection config
	public static int zAccBaseThrehold = 5;
	public static long continuedBumpSlots = 300;
	
	//Acc segment config
	public static int baseNumber = 8;//linear acc segment 
	public static int avgNumber = 4;//linear acc sample average
	public static int zAccAveThrehold = 8;//linear acc segment detection
	
	//Bump-Seg Matching config
	public static long adjAccMillisThrehold = 1000;
	
	//Others
	public static DecimalFormat df = new DecimalFormat("#.00");
	public static Triple orient = new Triple(0,1,0);
	/**
	 * OpenStreetMap node ids that are never added to humps, even when tagged as crossings.
	 */
	public static long[] pesoBumps = new long[]{1439718467,1439718576,1439719339,1439719354,1439719185,1439719216,1439719278,1439719293};
}
