/*
 * Geometry helpers for latitude/longitude points and 3D vectors, plus a file scan. dis and ang
 * take RoadPoint coordinates in degrees; the vector helpers work on Triple fields in place of a
 * vector class. The azimuthInRad overloads project an orientation onto two axes and turn the
 * projections into a compass-style angle. trember lists which lines of a file have a large third
 * field.
 */
package beacon.util;

import beacon.Config;
import beacon.entity.RoadPoint;
import beacon.entity.Triple;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class Utility {

	/**
	 * Earth's WGS84 equatorial radius in metres, so dis returns metres.
	 */
	public static Double radius = 6378137.0;
	
	/**
	 * 球面距离
	 */
	public static double dis(RoadPoint x,RoadPoint y){
		// Haversine formula: convert degrees to radians, then take 2R·asin(sqrt(sin²(Δφ/2) +
		// cosφ1·cosφ2·sin²(Δλ/2))).
		double phi1=x.getLat()/180*Math.PI,phi2=y.getLat()/180*Math.PI;
		double lamda1=x.getLon()/180*Math.PI,lamda2=y.getLon()/180*Math.PI;
		double deltaphi=(phi2-phi1)/2;
		double deltalam=(lamda2-lamda1)/2;
		return 2*radius
		*Math.asin(Math.sqrt(Math.sin(deltaphi)*Math.sin(deltaphi)+Math.cos(phi1)*Math.cos(phi2)*Math.sin(deltalam)*Math.sin(deltalam)));
	}
	
	public static double ang(RoadPoint x,RoadPoint y){
		double phi1=x.getLat()/180*Math.PI,phi2=y.getLat()/180*Math.PI;
		double lamda1=x.getLon()/180*Math.PI,lamda2=y.getLon()/180*Math.PI;
		
		double deltalat=Math.abs(phi2-phi1)/2;
		double deltalon=Math.abs(lamda2-lamda1)/2;
		
		// latlen is the east-west component, scaled by the mean cosine of both latitudes, and
		// lonlen is the north-south component. The branches pick the quadrant, giving degrees
		// clockwise from north: northeast 0–90, southeast 90–180, southwest 180–270, northwest
		// 270–360.
		double latlen=(Math.cos(phi1)+Math.cos(phi2))*Math.sin(deltalon)/2;
		double lonlen=Math.sin(deltalat);
		
		if(phi1>phi2){
			if(lamda1<lamda2){
				return  90+Math.atan(lonlen/latlen)*180/Math.PI;
			}else{
				return 270-Math.atan(lonlen/latlen)*180/Math.PI;
			}
		}else{
			if(lamda1<lamda2){
				return (Math.atan(latlen/lonlen)*180/Math.PI);
			}else{
				return 360-(Math.atan(latlen/lonlen)*180/Math.PI);
			}
		}
	}
	
	/**
	 * Smallest difference between two headings, e.g. 350 and 10 gives t=340 and returns 20.
	 */
	public static double deltaAngle(double la,double ra){
		double t=Math.abs(la-ra);
		return Math.min(t, 360-t);
	}
	
	/**
	 * Parallel inputs give a zero-length product, so the divisions yield NaN components.
	 */
	public static Triple unitCrossProduct(Triple lhs,Triple rhs){
		Triple result=new Triple();
		
		result.x=lhs.y*rhs.z-lhs.z*rhs.y;
		result.y=lhs.z*rhs.x-lhs.x*rhs.z;
		result.z=lhs.x*rhs.y-lhs.y*rhs.x;
		
		double module=result.x*result.x+result.y*result.y+result.z*result.z;
		
		module=Math.sqrt(module);
		result.x/=module;
		result.y/=module;
		result.z/=module;
		return result;
	}
	
	public static double innerProduct(Triple lhs,Triple rhs){
		return lhs.x*rhs.x+lhs.y*rhs.y+lhs.z*rhs.z;
	}
	
	public static Triple unit(Triple t){
		Triple r=new Triple();
		double module=t.x*t.x+t.y*t.y+t.z*t.z;
		
		module=Math.sqrt(module);
		
		r.x=t.x/module;
		r.y=t.y/module;
		r.z=t.z/module;
		return r;
	}


    /**
     * Turns the counter-clockwise angle from the x axis into a clockwise angle from the y axis in
     * [0, 2π). For example, (1,0) maps to π/2 and (0,1) maps to 0.
     */
    public static double azimuthInRad(double x,double y){
        double polarTheta=Math.atan2(y,x);
        polarTheta=-polarTheta+Math.PI/2.0;
        if(polarTheta<0.0)polarTheta+=Math.PI*2.0;
        return polarTheta;
    }


    public  static double azimuthInRad(Triple xOrient,Triple yOrient){
		// The projections of Config.orient onto the two axes serve as its x and y coordinates.
		double xProduct=innerProduct(xOrient,Config.orient);
		double yProduct=innerProduct(yOrient,Config.orient);
		double polarTheta=Math.atan2(yProduct, xProduct);
		polarTheta=-polarTheta+Math.PI/2.0;
		if(polarTheta<0.0)polarTheta+=Math.PI*2.0;
		return polarTheta;
	}
	
	public  static double azimuthInRad(Triple xOrient,Triple yOrient,Triple orient){
		double xProduct=innerProduct(xOrient,orient);
		double yProduct=innerProduct(yOrient,orient);
		double polarTheta=Math.atan2(yProduct, xProduct);
		polarTheta=-polarTheta+Math.PI/2.0;
		if(polarTheta<0.0)polarTheta+=Math.PI*2.0;
		return polarTheta;
	}
	
	public static List<Long> trember(File f){
		List<Long> tremberList=new ArrayList<Long>();
		try (FileReader fr=new FileReader(f); BufferedReader br=new BufferedReader(fr)) {
			String s;
			Double za=0.0;
			long index=0;
			while((s=br.readLine())!=null){
				index++;
				// Fields are split on double tabs. An exception, such as a short line, ends the
				// scan and returns the 1-based line numbers found so far.
				String[] ss=s.split("\t\t");
				za=Double.valueOf(ss[2]);
				if(Math.abs(za)<=Config.zAccBaseThrehold)continue;
				else tremberList.add(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tremberList;
	}
}
