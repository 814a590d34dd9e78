/*
 * Holds one sample in east, north and up axes with its azimuth in radians; toString shows two
 * decimals and converts azimuth to degrees.
 */
package beacon.entity;

import beacon.Config;

public class Quintuple {
	public double x,y,z,azimuth;
	public long stamp, timeMillis;
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(Config.df.format(x)).append(",").append(Config.df.format(y)).append(",").append(Config.df.format(z)).append(",").append(Config.df.format(Math.toDegrees(azimuth))).append("];");
		return sb.toString();
	}
}
