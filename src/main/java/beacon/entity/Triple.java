/*
 * Holds a three-axis sensor reading with its two timestamps. toString prints only the axes,
 * through the shared "#.00" Config format, so 0.5 shows as ".50" and both stamps are left out.
 */
package beacon.entity;

import beacon.Config;

public class Triple {
	public double x,y,z;
	public long stamp, timeMillis;
	public Triple() {}
	public Triple(double x, double y, double z) {
		super();
		this.x = x;
		this.y = y;
		this.z = z;
	}
	public Triple(double x, double y, double z, long stamp, long timeMillis) {
		super();
		this.x = x;
		this.y = y;
		this.z = z;
		this.stamp = stamp;
		this.timeMillis = timeMillis;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(Config.df.format(x)).append(",").append(Config.df.format(y)).append(",").append(Config.df.format(z)).append("]");
		return sb.toString();
	}
	
}
