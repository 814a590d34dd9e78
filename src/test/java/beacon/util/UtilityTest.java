/*
 * Unit checks of the static Utility helpers for reading a sensor file, bearings and angle gaps,
 * distance, vector arithmetic and azimuths, plus the string form of Triple and Quintuple.
 */
package beacon.util;

import static org.junit.jupiter.api.Assertions.*;

import beacon.entity.Quintuple;
import beacon.entity.RoadPoint;
import beacon.entity.Triple;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class UtilityTest {
	@TempDir
	Path tmp;

	@Test
	void tremberGivesLinesOverThresholdUpToAMalformedLine() throws Exception {
		Path f = tmp.resolve("acc");
		Files.writeString(f, "0\t\t0\t\t6\t\t1\t\t1\n0\t\t0\t\t5\t\t2\t\t2\n0\t\t0\t\t-7\t\t3\t\t3\nbad\n0\t\t0\t\t9\t\t5\t\t5\n");
		// The z values 6, 5 and -7 give stamps 1 and 3, so -7 counts but 5 does not. Reading stops
		// at the line "bad", so the 9 at stamp 5 is never returned.
		assertEquals(List.of(1L, 3L), Utility.trember(f.toFile()));
	}

	@Test
	void angInFourQuadrantsAndDeltaAngleAcrossNorth() {
		RoadPoint o = new RoadPoint(0, 0, 0);
		// Bearings are in degrees clockwise from north: north-east is 45, south-east 135,
		// south-west 225 and north-west 315.
		assertEquals(45, Utility.ang(o, new RoadPoint(1, 0.001, 0.001)), 1e-3);
		assertEquals(135, Utility.ang(o, new RoadPoint(2, -0.001, 0.001)), 1e-3);
		assertEquals(225, Utility.ang(o, new RoadPoint(3, -0.001, -0.001)), 1e-3);
		assertEquals(315, Utility.ang(o, new RoadPoint(4, 0.001, -0.001)), 1e-3);
		// deltaAngle gives the smaller gap, wrapping through 0, so 350 and 10 are 20 apart in
		// either order.
		assertEquals(20, Utility.deltaAngle(350, 10), 1e-9);
		assertEquals(20, Utility.deltaAngle(10, 350), 1e-9);
		assertEquals(30, Utility.deltaAngle(100, 70), 1e-9);
	}

	@Test
	void geometryCalls() {
		// One degree of latitude is R·π/180 metres, with R = 6378137.
		assertEquals(6378137.0 * Math.PI / 180, Utility.dis(new RoadPoint(0, 0, 0), new RoadPoint(1, 1, 0)), 1e-6);
		Triple z = Utility.unitCrossProduct(new Triple(2, 0, 0), new Triple(0, 3, 0));
		// Triple prints two decimals and no leading zero before the point.
		assertEquals("[.00,.00,1.00]", z.toString());
		assertEquals(32, Utility.innerProduct(new Triple(1, 2, 3), new Triple(4, 5, 6)), 0);
		assertEquals("[.60,.00,.80]", Utility.unit(new Triple(3, 0, 4)).toString());
		assertEquals(Math.PI / 2, Utility.azimuthInRad(1, 0), 1e-12);
		assertEquals(3 * Math.PI / 2, Utility.azimuthInRad(-1, 0), 1e-12);
		assertEquals(0, Utility.azimuthInRad(new Triple(1, 0, 0), new Triple(0, 1, 0)), 1e-12);
		assertEquals(Math.PI, Utility.azimuthInRad(new Triple(1, 0, 0), new Triple(0, 1, 0), new Triple(0, -1, 0)), 1e-12);
		Quintuple q = new Quintuple();
		q.x = 1.5;
		q.azimuth = Math.PI;
		// Quintuple prints x, y, z and the azimuth converted from radians to degrees, ending in a
		// semicolon.
		assertEquals("[1.50,.00,.00,180.00];", q.toString());
	}
}
