/*
 * Immutable map node with an id and a latitude and longitude in degrees, read only through
 * getters.
 */
package beacon.entity;

public class RoadPoint {
	private long id;
	private double lat, lon;
	public RoadPoint(long id, double lat, double lon) {
		super();
		this.id = id;
		this.lat = lat;
		this.lon = lon;
	}
	public long getId() {
		return id;
	}
	public double getLat() {
		return lat;
	}
	public double getLon() {
		return lon;
	}
}
