/*
 * Holds a way's id and its ordered point list as OpenStreetMap fills them.
 */
package beacon.entity;

import java.util.List;

public class Road {
	public long id;
	public List<RoadPoint> seq;
	public List<Double> lenseq;
	public Road() {}
	public Road(long id, List<RoadPoint> seq) {
		super();
		this.id = id;
		this.seq = seq;
	}
}
