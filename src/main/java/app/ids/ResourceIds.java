/*
 * Holds integer data for styled-attribute lookups: many public static index fields, each a
 * position inside some attribute-id array, then the id arrays themselves, then six fields read
 * from the generated R.styleable class. Nothing runs beyond field initialization; a caller pairs
 * one array with one index and reads the entry at that position. An index is only meaningful
 * against the array it was numbered for, and inserting, removing or reordering an id shifts every
 * index past the change. The class is abstract and every member is static, so it is used by name,
 * not through instances.
 */
package app.ids;

/**
 * Resource attribute indices and the styleable attribute id arrays they index into.
 */
public abstract class ResourceIds {
	/**
	 * Each int below is a position inside one of the styleable arrays further down, not an
	 * attribute id.
	 */
	public static int attrA = 10;

	/**
	 * Every field in this class is public static and not final, so any code can reassign it at run
	 * time and all later readers see the new value. The same number recurs across the digit runs:
	 * attrA0 through attrZ0 climb from 3 to 28, while attrLowerA0 through attrLowerT0 start again
	 * at 4, so attrB0 and attrLowerA0 are both 4. A value alone never identifies an attribute
	 * without its array.
	 */
	public static int attrA0 = 3;

	/**
	 * Within one digit run the numbering restarts at 0 several times: attrA1, attrE1, attrI1,
	 * attrR1 and attrZ1 are all 0. Equal values here therefore do not imply the same attribute,
	 * and a field must not be assumed to belong to the same array as its alphabetical neighbour.
	 */
	public static int attrA1 = 0;

	public static int attrA2 = 3;

	public static int attrA3 = 1;

	public static int attrA4 = 27;

	public static int attrA6 = 20;

	/**
	 * 74 is past the last index of every array declared below except styleableF6. That array has
	 * 75 entries, indices 0 to 74, so among the arrays shown this index fits only there, where it
	 * selects the final entry, 2130969715. Against any shorter array the read throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int attrA7 = 74;

	public static int attrB = 11;

	public static int attrB0 = 4;

	public static int attrB1 = 1;

	public static int attrB2 = 4;

	public static int attrB4 = 28;

	public static int attrB6 = 21;

	public static int attrC = 12;

	public static int attrC0 = 5;

	public static int attrC2 = 5;

	public static int attrC3 = 0;

	public static int attrC4 = 29;

	public static int attrC5 = 0;

	public static int attrC6 = 22;

	public static int attrC7 = 0;

	public static int attrD = 13;

	public static int attrD0 = 6;

	public static int attrD3 = 1;

	/**
	 * attrC4 is 29 and attrD4 is 32, so positions 30 and 31 of whatever array this run indexes
	 * have no field in this run. Reading them requires a literal position or another field.
	 */
	public static int attrD4 = 32;

	public static int attrD5 = 1;

	public static int attrD6 = 23;

	public static int attrD7 = 1;

	public static int attrE = 14;

	public static int attrE0 = 7;

	public static int attrE1 = 0;

	public static int attrE2 = 0;

	public static int attrE4 = 33;

	public static int attrE5 = 2;

	public static int attrE6 = 24;

	public static int attrE7 = 2;

	public static int attrF = 15;

	public static int attrF0 = 8;

	public static int attrF2 = 2;

	public static int attrF4 = 34;

	public static int attrF5 = 3;

	public static int attrF6 = 25;

	public static int attrG = 16;

	public static int attrG0 = 9;

	public static int attrG2 = 4;

	public static int attrG3 = 0;

	public static int attrG4 = 35;

	public static int attrG5 = 4;

	public static int attrG6 = 26;

	public static int attrH = 17;

	public static int attrH0 = 10;

	public static int attrH2 = 7;

	public static int attrH3 = 1;

	public static int attrH4 = 36;

	public static int attrH5 = 5;

	public static int attrH6 = 27;

	public static int attrI = 18;

	public static int attrI0 = 11;

	public static int attrI1 = 0;

	public static int attrI3 = 2;

	/**
	 * An index of 37 needs an array of at least 38 entries. Among the arrays below only
	 * styleableZ3 (38 entries), styleableK5 (41), styleableLowerW0 (42) and styleableF6 (75) are
	 * that long.
	 */
	public static int attrI4 = 37;

	public static int attrI5 = 6;

	public static int attrI6 = 28;

	public static int attrJ = 19;

	public static int attrJ0 = 12;

	public static int attrJ1 = 1;

	public static int attrJ2 = 1;

	public static int attrJ3 = 3;

	public static int attrJ5 = 7;

	public static int attrJ6 = 29;

	public static int attrK = 20;

	public static int attrK0 = 13;

	public static int attrK1 = 2;

	public static int attrK2 = 2;

	public static int attrK3 = 4;

	/**
	 * The run ending in 4 drops from 37 at attrI4 to 0 here, and attrN4, attrP4 and attrT4 are 0
	 * as well. attrU4 through attrZ4 then count 1 to 6 again, so this run is not one contiguous
	 * numbering.
	 */
	public static int attrK4 = 0;

	public static int attrK5 = 8;

	public static int attrK6 = 30;

	public static int attrL = 21;

	public static int attrL0 = 14;

	public static int attrL2 = 3;

	public static int attrL5 = 9;

	public static int attrL6 = 31;

	public static int attrM = 22;

	public static int attrM0 = 15;

	public static int attrM2 = 4;

	public static int attrM3 = 0;

	public static int attrM5 = 10;

	public static int attrM6 = 32;

	public static int attrN = 23;

	public static int attrN0 = 16;

	public static int attrN2 = 5;

	public static int attrN3 = 1;

	public static int attrN4 = 0;

	public static int attrN5 = 11;

	public static int attrN6 = 33;

	public static int attrO = 24;

	public static int attrO0 = 17;

	public static int attrO2 = 7;

	public static int attrO3 = 2;

	public static int attrO5 = 12;

	public static int attrO6 = 34;

	public static int attrP = 25;

	public static int attrP0 = 18;

	public static int attrP2 = 8;

	public static int attrP4 = 0;

	public static int attrP5 = 13;

	public static int attrP6 = 35;

	public static int attrQ = 26;

	public static int attrQ0 = 19;

	public static int attrQ2 = 9;

	public static int attrQ5 = 14;

	public static int attrQ6 = 36;

	public static int attrR = 27;

	public static int attrR0 = 20;

	public static int attrR1 = 0;

	public static int attrR2 = 10;

	public static int attrR3 = 0;

	public static int attrR5 = 15;

	public static int attrR6 = 37;

	public static int attrS0 = 21;

	public static int attrS1 = 1;

	public static int attrS3 = 1;

	public static int attrS5 = 16;

	public static int attrS6 = 38;

	public static int attrT0 = 22;

	public static int attrT1 = 2;

	public static int attrT2 = 0;

	public static int attrT3 = 2;

	public static int attrT4 = 0;

	public static int attrT5 = 17;

	public static int attrT6 = 39;

	public static int attrU0 = 23;

	public static int attrU1 = 3;

	public static int attrU2 = 1;

	public static int attrU3 = 3;

	public static int attrU4 = 1;

	public static int attrU5 = 18;

	public static int attrU6 = 40;

	public static int attrV0 = 24;

	public static int attrV1 = 4;

	public static int attrV2 = 2;

	public static int attrV3 = 4;

	public static int attrV4 = 2;

	public static int attrV5 = 19;

	public static int attrV6 = 41;

	/**
	 * The letter-only fields form two stretches: attrW to attrZ hold 0 to 3 and attrA to attrR
	 * hold 10 to 27, leaving positions 4 to 9 without a field. The whole range 0 to 27 stays
	 * inside styleableP, which has exactly 28 entries.
	 */
	public static int attrW = 0;

	public static int attrW0 = 25;

	public static int attrW1 = 5;

	public static int attrW2 = 3;

	public static int attrW4 = 3;

	public static int attrW5 = 20;

	public static int attrW6 = 42;

	public static int attrX = 1;

	public static int attrX0 = 26;

	public static int attrX1 = 6;

	public static int attrX2 = 4;

	public static int attrX4 = 4;

	public static int attrX5 = 21;

	public static int attrX6 = 43;

	public static int attrY = 2;

	public static int attrY0 = 27;

	public static int attrY2 = 5;

	public static int attrY4 = 5;

	public static int attrY5 = 22;

	public static int attrY6 = 44;

	public static int attrZ = 3;

	public static int attrZ0 = 28;

	public static int attrZ1 = 0;

	public static int attrZ2 = 6;

	public static int attrZ4 = 6;

	public static int attrZ5 = 23;

	/**
	 * The run ending in 6 steps by one from attrQ6 at 36 to 45 here. 45 exceeds the last index of
	 * every array below except styleableF6; styleableLowerW0, the next longest, stops at 41.
	 */
	public static int attrZ6 = 45;

	public static int attrLowerA0 = 4;

	public static int attrLowerA1 = 29;

	public static int attrLowerA2 = 1;

	public static int attrLowerA3 = 7;

	public static int attrLowerA4 = 1;

	public static int attrLowerA5 = 7;

	public static int attrLowerA6 = 24;

	public static int attrLowerA7 = 46;

	public static int attrLowerB = 0;

	public static int attrLowerB0 = 5;

	public static int attrLowerB1 = 30;

	public static int attrLowerB2 = 2;

	public static int attrLowerB3 = 8;

	public static int attrLowerB4 = 2;

	public static int attrLowerB5 = 8;

	public static int attrLowerB6 = 25;

	public static int attrLowerB7 = 47;

	public static int attrLowerC = 1;

	public static int attrLowerC0 = 6;

	public static int attrLowerC1 = 31;

	public static int attrLowerC2 = 3;

	public static int attrLowerC3 = 9;

	public static int attrLowerC4 = 3;

	public static int attrLowerC5 = 9;

	public static int attrLowerC6 = 26;

	public static int attrLowerC7 = 48;

	public static int attrLowerD = 2;

	public static int attrLowerD0 = 7;

	public static int attrLowerD1 = 32;

	public static int attrLowerD2 = 4;

	public static int attrLowerD4 = 4;

	public static int attrLowerD7 = 49;

	public static int attrLowerE = 3;

	public static int attrLowerE0 = 8;

	public static int attrLowerE1 = 33;

	public static int attrLowerE2 = 5;

	public static int attrLowerE4 = 5;

	public static int attrLowerE6 = 0;

	public static int attrLowerE7 = 50;

	public static int attrLowerF = 4;

	public static int attrLowerF0 = 9;

	public static int attrLowerF1 = 34;

	public static int attrLowerF2 = 6;

	public static int attrLowerF3 = 0;

	public static int attrLowerF4 = 6;

	public static int attrLowerF5 = 2;

	public static int attrLowerF7 = 51;

	public static int attrLowerG = 5;

	public static int attrLowerG0 = 10;

	public static int attrLowerG1 = 35;

	public static int attrLowerG2 = 7;

	public static int attrLowerG3 = 1;

	public static int attrLowerG4 = 7;

	public static int attrLowerG5 = 3;

	public static int attrLowerG6 = 0;

	public static int attrLowerG7 = 52;

	public static int attrLowerH = 6;

	public static int attrLowerH0 = 11;

	public static int attrLowerH1 = 36;

	public static int attrLowerH2 = 8;

	public static int attrLowerH3 = 2;

	public static int attrLowerH4 = 8;

	public static int attrLowerH5 = 4;

	public static int attrLowerH6 = 1;

	public static int attrLowerH7 = 53;

	public static int attrLowerI = 7;

	public static int attrLowerI0 = 12;

	public static int attrLowerI1 = 37;

	public static int attrLowerI2 = 9;

	public static int attrLowerI3 = 3;

	public static int attrLowerI4 = 9;

	public static int attrLowerI5 = 5;

	public static int attrLowerI6 = 2;

	public static int attrLowerI7 = 54;

	public static int attrLowerJ = 8;

	public static int attrLowerJ0 = 13;

	/**
	 * attrLowerI1 is 37 and this field is 39, so the run skips position 38. attrLowerK1 and
	 * attrLowerL1 then continue at 40 and 41.
	 */
	public static int attrLowerJ1 = 39;

	public static int attrLowerJ2 = 10;

	public static int attrLowerJ3 = 4;

	public static int attrLowerJ4 = 10;

	public static int attrLowerJ5 = 6;

	public static int attrLowerJ6 = 3;

	public static int attrLowerJ7 = 55;

	public static int attrLowerK0 = 14;

	public static int attrLowerK1 = 40;

	public static int attrLowerK2 = 11;

	public static int attrLowerK3 = 6;

	public static int attrLowerK4 = 11;

	public static int attrLowerK6 = 4;

	public static int attrLowerK7 = 56;

	public static int attrLowerL0 = 15;

	public static int attrLowerL1 = 41;

	public static int attrLowerL2 = 12;

	public static int attrLowerL3 = 7;

	public static int attrLowerL4 = 12;

	public static int attrLowerL6 = 5;

	public static int attrLowerL7 = 57;

	/**
	 * attrLowerB, attrLowerM and attrLowerQ are all 0, and attrLowerC, attrLowerN and attrLowerR
	 * are all 1. Each pair of equal values may still address different attributes because the
	 * arrays differ.
	 */
	public static int attrLowerM = 0;

	public static int attrLowerM0 = 16;

	public static int attrLowerM2 = 13;

	public static int attrLowerM3 = 8;

	public static int attrLowerM4 = 13;

	public static int attrLowerM6 = 6;

	public static int attrLowerM7 = 58;

	public static int attrLowerN = 1;

	public static int attrLowerN0 = 17;

	public static int attrLowerN2 = 14;

	public static int attrLowerN3 = 9;

	public static int attrLowerN4 = 14;

	public static int attrLowerN5 = 0;

	public static int attrLowerN6 = 7;

	public static int attrLowerN7 = 59;

	public static int attrLowerO = 2;

	public static int attrLowerO0 = 18;

	public static int attrLowerO2 = 15;

	public static int attrLowerO3 = 10;

	public static int attrLowerO4 = 15;

	public static int attrLowerO5 = 1;

	public static int attrLowerO6 = 8;

	public static int attrLowerO7 = 60;

	public static int attrLowerP0 = 19;

	public static int attrLowerP1 = 0;

	public static int attrLowerP2 = 16;

	public static int attrLowerP4 = 16;

	public static int attrLowerP5 = 2;

	public static int attrLowerP6 = 9;

	public static int attrLowerP7 = 61;

	public static int attrLowerQ = 0;

	public static int attrLowerQ0 = 20;

	public static int attrLowerQ1 = 1;

	public static int attrLowerQ2 = 17;

	public static int attrLowerQ4 = 17;

	public static int attrLowerQ5 = 3;

	public static int attrLowerQ6 = 10;

	public static int attrLowerQ7 = 62;

	public static int attrLowerR = 1;

	public static int attrLowerR0 = 21;

	public static int attrLowerR2 = 18;

	public static int attrLowerR3 = 0;

	public static int attrLowerR4 = 18;

	public static int attrLowerR5 = 4;

	public static int attrLowerR6 = 11;

	/**
	 * attrLowerQ7 is 62 and this field is 65, so positions 63 and 64 have no field in this run. In
	 * styleableF6 those two positions hold 2130969616 and 2130969627, the same pair that makes up
	 * styleableY3.
	 */
	public static int attrLowerR7 = 65;

	public static int attrLowerS = 2;

	public static int attrLowerS0 = 22;

	public static int attrLowerS1 = 0;

	public static int attrLowerS2 = 19;

	public static int attrLowerS3 = 1;

	public static int attrLowerS4 = 19;

	public static int attrLowerS5 = 5;

	public static int attrLowerS6 = 12;

	public static int attrLowerS7 = 66;

	public static int attrLowerT = 3;

	public static int attrLowerT0 = 24;

	public static int attrLowerT1 = 1;

	public static int attrLowerT2 = 21;

	public static int attrLowerT3 = 2;

	public static int attrLowerT4 = 20;

	public static int attrLowerT5 = 6;

	public static int attrLowerT6 = 13;

	public static int attrLowerT7 = 67;

	public static int attrLowerU = 4;

	public static int attrLowerU1 = 2;

	public static int attrLowerU2 = 22;

	public static int attrLowerU3 = 3;

	public static int attrLowerU4 = 21;

	public static int attrLowerU5 = 7;

	public static int attrLowerU6 = 14;

	public static int attrLowerU7 = 68;

	public static int attrLowerV = 5;

	public static int attrLowerV0 = 0;

	public static int attrLowerV2 = 23;

	public static int attrLowerV4 = 22;

	public static int attrLowerV5 = 8;

	public static int attrLowerV6 = 15;

	public static int attrLowerV7 = 69;

	public static int attrLowerW = 6;

	public static int attrLowerW3 = 0;

	public static int attrLowerW4 = 23;

	public static int attrLowerW5 = 9;

	public static int attrLowerW6 = 16;

	public static int attrLowerW7 = 70;

	public static int attrLowerX = 7;

	public static int attrLowerX0 = 0;

	public static int attrLowerX2 = 0;

	public static int attrLowerX3 = 1;

	public static int attrLowerX4 = 24;

	public static int attrLowerX6 = 17;

	public static int attrLowerX7 = 71;

	public static int attrLowerY = 8;

	public static int attrLowerY0 = 1;

	public static int attrLowerY2 = 1;

	public static int attrLowerY4 = 25;

	public static int attrLowerY5 = 0;

	public static int attrLowerY6 = 18;

	public static int attrLowerY7 = 72;

	public static int attrLowerZ = 9;

	public static int attrLowerZ0 = 2;

	public static int attrLowerZ2 = 2;

	public static int attrLowerZ3 = 0;

	public static int attrLowerZ4 = 26;

	public static int attrLowerZ6 = 19;

	public static int attrLowerZ7 = 73;

	/**
	 * The ids are in ascending numeric order, the smaller values first. Indices count positions in
	 * this order, so an index of 3 here selects 2130969023, and inserting one more id before it
	 * would move that id to position 4.
	 */
	public static int[] styleableLowerA = { 16842964, 16843919, 16844096,
			2130969023, 2130969052, 2130969342, 2130969343, 2130969344,
			2130969695 };

	/**
	 * Four entries, so only indices 0 to 3 are valid. Pairing this array with a larger index such
	 * as attrD4 (32) throws ArrayIndexOutOfBoundsException rather than returning a default.
	 */
	public static int[] styleableLowerK = { 2130969686, 2130969687, 2130969691,
			2130969692 };

	public static int[] styleableLowerL = { 2130969338, 2130969339, 2130969340 };

	/**
	 * 28 entries, indices 0 to 27. The first nineteen rise in small steps, then the values jump to
	 * 2130969184, so position 19 holds 2130969184 and position 27 holds 2130969935.
	 */
	public static int[] styleableLowerP = { 2130968637, 2130968649, 2130968659,
			2130968660, 2130968661, 2130968662, 2130968663, 2130968664,
			2130968666, 2130968667, 2130968668, 2130968669, 2130968670,
			2130968671, 2130968672, 2130968673, 2130968674, 2130968675,
			2130968676, 2130969184, 2130969185, 2130969266, 2130969433,
			2130969437, 2130969519, 2130969521, 2130969934, 2130969935 };

	/**
	 * 16 entries, indices 0 to 15. One smaller id sits at position 0, and the remaining fifteen
	 * ascend from 2130969169.
	 */
	public static int[] styleableS = { 16843065, 2130969169, 2130969208,
			2130969211, 2130969216, 2130969447, 2130969640, 2130969642,
			2130969896, 2130969899, 2130969916, 2130969944, 2130969950,
			2130969952, 2130969953, 2130969954 };

	public static int[] styleableT = { 2130968617, 2130968657, 2130969023,
			2130969086, 2130969087, 2130969088, 2130969089, 2130969090,
			2130969091, 2130969092, 2130969173, 2130969443, 2130969512,
			2130969533, 2130969535, 2130969536, 2130969593 };

	public static int[] styleableU = { 16843072, 2130968895, 2130969229,
			2130969616, 2130969627 };

	/**
	 * 25 entries. The first five ids match the first five of styleableE5 exactly, so indices 0 to
	 * 4 select the same attribute in both arrays; from index 5 on the two differ.
	 */
	public static int[] styleableV = { 16843039, 16843040, 16843840,
			2130968657, 2130968683, 2130968684, 2130968685, 2130968686,
			2130968687, 2130968688, 2130968690, 2130968691, 2130968692,
			2130968693, 2130969155, 2130969371, 2130969372, 2130969373,
			2130969533, 2130969535, 2130969536, 2130969540, 2130969616,
			2130969627, 2130969639 };

	/**
	 * The eleven ids rise by exactly one each, from 2130968743 to 2130968753. Position i therefore
	 * holds 2130968743 + i; for example index 4 gives 2130968747.
	 */
	public static int[] styleableLowerU0 = { 2130968743, 2130968744, 2130968745,
			2130968746, 2130968747, 2130968748, 2130968749, 2130968750,
			2130968751, 2130968752, 2130968753 };

	/**
	 * 42 entries, indices 0 to 41. The first seven are the smaller ids, and position 7 starts the
	 * larger ones at 2130968763.
	 */
	public static int[] styleableLowerW0 = { 16842804, 16842901, 16842904,
			16842923, 16843039, 16843087, 16843237, 2130968763, 2130968764,
			2130968768, 2130968769, 2130968772, 2130968773, 2130968774,
			2130968776, 2130968777, 2130968778, 2130968779, 2130968780,
			2130968781, 2130968782, 2130968787, 2130968788, 2130968789,
			2130968791, 2130968806, 2130968807, 2130968808, 2130968809,
			2130968810, 2130968811, 2130968812, 2130969040, 2130969170,
			2130969188, 2130969193, 2130969595, 2130969616, 2130969627,
			2130969645, 2130969816, 2130969831 };

	public static int[] styleableLowerM1 = { 2130968762, 2130968783, 2130968784,
			2130968785, 2130969613, 2130969657, 2130969658 };

	public static int[] styleableLowerN1 = { 2130969207, 2130969210, 2130969212,
			2130969214, 2130969215 };

	public static int[] styleableLowerO1 = { 2130968802, 2130968805 };

	public static int[] styleableLowerR1 = { 2130968803, 2130969405, 2130969614 };

	/**
	 * 33 entries, indices 0 to 32. The first six rise by one from 2130968818, so index 5 holds
	 * 2130968823 and index 6 jumps to 2130968935.
	 */
	public static int[] styleableLowerV1 = { 2130968818, 2130968819, 2130968820,
			2130968821, 2130968822, 2130968823, 2130968935, 2130969063,
			2130969064, 2130969065, 2130969066, 2130969067, 2130969068,
			2130969069, 2130969070, 2130969071, 2130969072, 2130969073,
			2130969085, 2130969150, 2130969436, 2130969602, 2130969604,
			2130969696, 2130969707, 2130969709, 2130969866, 2130969868,
			2130969869, 2130969876, 2130969877, 2130969880, 2130969883 };

	public static int[] styleableLowerW1 = { 2130969276, 2130969277 };

	public static int[] styleableLowerX1 = { 2130968657, 2130969533, 2130969540 };

	public static int[] styleableLowerY1 = { 2130968817, 2130969023, 2130969075,
			2130969076, 2130969170, 2130969645, 2130969649 };

	public static int[] styleableLowerZ1 = { 2130968681, 2130968682 };

	/**
	 * 17 entries, indices 0 to 16. It contains 2130969616 and 2130969627 at positions 13 and 14,
	 * ids that also occur in styleableV, styleableF6 and many others, so a shared id usually sits
	 * at a different position in each array.
	 */
	public static int[] styleableC1 = { 16842766, 2130968657, 2130968658,
			2130968697, 2130969023, 2130969040, 2130969093, 2130969094,
			2130969170, 2130969186, 2130969435, 2130969570, 2130969595,
			2130969616, 2130969627, 2130969645, 2130969930 };

	/**
	 * A single entry, so only index 0 is valid. It equals the first entry of styleableLowerZ1, so
	 * index 0 reads the same id from either array.
	 */
	public static int[] styleableD1 = { 2130968681 };

	/**
	 * The four ids after position 0 also open styleableL1, shifted down by one place. Index 1 here
	 * and index 0 in styleableL1 both hold 2130969369.
	 */
	public static int[] styleableF1 = { 2130968657, 2130969369, 2130969371,
			2130969372, 2130969373 };

	public static int[] styleableG1 = { 2130969181, 2130969347 };

	public static int[] styleableH1 = { 16843017, 16843264, 2130969152 };

	public static int[] styleableL1 = { 2130969369, 2130969371, 2130969372,
			2130969373, 2130969533, 2130969535, 2130969536, 2130969538,
			2130969540 };

	public static int[] styleableM1 = { 2130969206, 2130969213, 2130969912,
			2130969914, 2130969915 };

	public static int[] styleableN1 = { 2130968902, 2130968903, 2130968918,
			2130969211, 2130969215 };

	public static int[] styleableO1 = { 2130968650, 2130968651, 2130968652,
			2130968653, 2130968657 };

	public static int[] styleableP1 = { 2130969374, 2130969375, 2130969376,
			2130969377, 2130969378, 2130969379 };

	public static int[] styleableQ1 = { 16843296, 16843916, 2130969015,
			2130969652, 2130969653, 2130969654, 2130969655 };

	public static int[] styleableY1 = { 16842964, 16843014, 16843191,
			16843192, 16843193, 16843194, 16843237, 2130968657, 2130968658,
			2130968945, 2130969023, 2130969187, 2130969189, 2130969191,
			2130969192, 2130969194, 2130969195, 2130969529, 2130969595,
			2130969616, 2130969627, 2130969698, 2130969699, 2130969882 };

	/**
	 * This array and styleableD2 share their first two ids, so index 0 or 1 selects the same
	 * attribute in both. Their third entries already differ.
	 */
	public static int[] styleableW2 = { 16842766, 16843027, 2130968730,
			2130969218, 2130969616, 2130969627 };

	public static int[] styleableD2 = { 16842766, 16843027, 2130968761,
			2130969218, 2130969613, 2130969616, 2130969627, 2130969658 };

	public static int[] styleableI2 = { 16843277, 2130968657, 2130968973,
			2130968974, 2130968975, 2130968976, 2130969518, 2130969580,
			2130969966, 2130969967, 2130969968 };

	public static int[] styleableS2 = { 16843191, 16843192, 16843193, 16843194,
			2130969226, 2130969240, 2130969241, 2130969248, 2130969249,
			2130969254 };

	public static int[] styleableD3 = { 16843237, 2130968738, 2130968763,
			2130968765, 2130968766, 2130968767, 2130968768, 2130969595,
			2130969616, 2130969627, 2130969688, 2130969698, 2130969699 };

	/**
	 * 11 entries. Its ids 2130968733 at position 5 and 2130969932 at position 10 also make up
	 * styleableV3, where they sit at 0 and 1, so the same id needs a different index per array.
	 */
	public static int[] styleableE3 = { 16843015, 2130968722, 2130968724,
			2130968726, 2130968727, 2130968733, 2130968754, 2130968770,
			2130969041, 2130969048, 2130969932 };

	public static int[] styleableP3 = { 2130969689, 2130969690 };

	public static int[] styleableQ3 = { 2130968990, 2130968992, 2130968993,
			2130968995, 2130969268 };

	public static int[] styleableV3 = { 2130968733, 2130969932 };

	/**
	 * Two entries holding the ids that recur most often across these arrays; here index 0 gives
	 * 2130969616 and index 1 gives 2130969627.
	 */
	public static int[] styleableY3 = { 2130969616, 2130969627 };

	public static int[] styleableB3 = { 2130968972, 2130969697 };

	public static int[] styleableE3Upper = { 2130969841, 2130969842,
			2130969843, 2130969844, 2130969901, 2130969902, 2130969903 };

	public static int[] styleableF3 = { 16843958, 16844144, 16844159,
			2130969148, 2130969346 };

	public static int[] styleableL3 = { 16842804, 16844159, 2130969346 };

	public static int[] styleableP3Upper = { 2130968657, 2130968804, 2130969257 };

	public static int[] styleableQ3Upper = { 2130969366, 2130969368,
			2130969512, 2130969708, 2130969867 };

	/**
	 * 12 entries, indices 0 to 11. Three smaller ids come first, then nine larger ones from
	 * 2130969053.
	 */
	public static int[] styleableW3 = { 16843093, 16843097, 16843173,
			2130969053, 2130969054, 2130969055, 2130969056, 2130969057,
			2130969060, 2130969074, 2130969370, 2130969616 };

	public static int[] styleableX3 = { 2130968615, 2130968657, 2130969023,
			2130969182, 2130969183, 2130969190, 2130969224, 2130969225,
			2130969227, 2130969230, 2130969232, 2130969233, 2130969237,
			2130969238, 2130969239, 2130969251, 2130969252, 2130969253,
			2130969254, 2130969261, 2130969262, 2130969265, 2130969440,
			2130969442 };

	public static int[] styleableY3Upper = { 2130968816, 2130968927, 2130969052,
			2130969059, 2130969061, 2130969062, 2130969159, 2130969160,
			2130969235, 2130969247, 2130969444, 2130969533, 2130969538,
			2130969540, 2130969605, 2130969616, 2130969627, 2130969705 };

	/**
	 * 38 entries, indices 0 to 37. It is the shortest array here that still admits an index of 37.
	 */
	public static int[] styleableZ3 = { 16842931, 16842964, 16842973,
			16843039, 2130968700, 2130968992, 2130968993, 2130969013,
			2130969023, 2130969037, 2130969159, 2130969225, 2130969228,
			2130969231, 2130969232, 2130969233, 2130969234, 2130969239,
			2130969240, 2130969241, 2130969242, 2130969243, 2130969244,
			2130969245, 2130969246, 2130969250, 2130969252, 2130969254,
			2130969255, 2130969442, 2130969616, 2130969627, 2130969684,
			2130969701, 2130969702, 2130969703, 2130969704, 2130969891 };

	/**
	 * Each array of this group of single-entry arrays accepts only index 0; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int[] styleableJ4 = { 2130969405 };

	public static int[] styleableL4 = { 2130969448, 2130969933 };

	public static int[] styleableM4 = { 2130969219 };

	public static int[] styleableO4 = { 2130968689 };

	public static int[] styleableQ4 = { 16842804, 16843039, 16843087,
			16843088, 2130968657, 2130968978, 2130968980, 2130969023,
			2130969151, 2130969171, 2130969342, 2130969343, 2130969512,
			2130969698, 2130969699, 2130969813, 2130969865 };

	/**
	 * 29 entries, indices 0 to 28. The first seven ids are the smaller ones, and position 7 holds
	 * 2130968627.
	 */
	public static int[] styleableR4 = { 16842804, 16842970, 16843039,
			16843087, 16843088, 16843296, 16843364, 2130968627, 2130968628,
			2130968640, 2130968647, 2130968657, 2130968806, 2130968894,
			2130968979, 2130969156, 2130969159, 2130969171, 2130969196,
			2130969269, 2130969576, 2130969577, 2130969606, 2130969607,
			2130969608, 2130969706, 2130969716, 2130969931, 2130969942 };

	public static int[] styleableS4 = { 2130968940, 2130968941, 2130968942,
			2130968943, 2130968944, 2130968946, 2130968947, 2130968948,
			2130968949, 2130968950 };

	public static int[] styleableD5 = { 2130968928, 2130968929, 2130968930,
			2130968931, 2130968932, 2130968933, 2130968934, 2130969616,
			2130969627, 2130969698, 2130969699 };

	public static int[] styleableE5 = { 16843039, 16843040, 16843840,
			2130968657, 2130968683, 2130968939, 2130969616, 2130969627 };

	/**
	 * 41 entries, indices 0 to 40. Six smaller ids open the array, so the larger ones start at
	 * position 6 with 2130968755.
	 */
	public static int[] styleableK5 = { 16842766, 16842788, 16842948,
			16843078, 16843486, 16843487, 2130968755, 2130969157, 2130969158,
			2130969260, 2130969263, 2130969449, 2130969838, 2130969839,
			2130969840, 2130969845, 2130969846, 2130969847, 2130969851,
			2130969852, 2130969853, 2130969854, 2130969855, 2130969859,
			2130969860, 2130969861, 2130969862, 2130969896, 2130969897,
			2130969898, 2130969900, 2130969904, 2130969905, 2130969906,
			2130969907, 2130969908, 2130969909, 2130969910, 2130969911,
			2130969913, 2130969915 };

	public static int[] styleableL5 = { 2130969661, 2130969662, 2130969663 };

	public static int[] styleableM5 = { 16843039, 2130968613, 2130968630,
			2130968654, 2130968657, 2130968658, 2130969023, 2130969431,
			2130969616, 2130969627 };

	public static int[] styleableX5 = { 2130969955 };

	public static int[] styleableZ5 = { 2130969932 };

	public static int[] styleableA5 = { 16842754, 16842994, 16843087 };

	/**
	 * 27 entries. The ids rise by one from 2130969722 to 2130969743 at index 21, then skip
	 * 2130969744 and 2130969747. Index 22 therefore holds 2130969745, not 2130969744, and index 26
	 * holds 2130969750.
	 */
	public static int[] styleableB5 = { 2130969722, 2130969723, 2130969724,
			2130969725, 2130969726, 2130969727, 2130969728, 2130969729,
			2130969730, 2130969731, 2130969732, 2130969733, 2130969734,
			2130969735, 2130969736, 2130969737, 2130969738, 2130969739,
			2130969740, 2130969741, 2130969742, 2130969743, 2130969745,
			2130969746, 2130969748, 2130969749, 2130969750 };

	public static int[] styleableD6 = { 2130969821 };

	/**
	 * 75 entries, the longest array here and the only one long enough for the indices above 41.
	 * Positions 0 to 6 hold the seven smaller ids, position 7 starts at 2130968705, and position
	 * 74 holds 2130969715.
	 */
	public static int[] styleableF6 = { 16842766, 16842906, 16843039,
			16843071, 16843088, 16843095, 16843098, 2130968705, 2130968706,
			2130968707, 2130968708, 2130968709, 2130968710, 2130968711,
			2130968712, 2130968713, 2130968714, 2130968715, 2130968951,
			2130968952, 2130968953, 2130968954, 2130968955, 2130968956,
			2130968959, 2130968960, 2130969029, 2130969030, 2130969031,
			2130969032, 2130969033, 2130969034, 2130969035, 2130969036,
			2130969042, 2130969043, 2130969044, 2130969045, 2130969046,
			2130969047, 2130969049, 2130969050, 2130969058, 2130969165,
			2130969166, 2130969167, 2130969168, 2130969174, 2130969175,
			2130969176, 2130969177, 2130969178, 2130969544, 2130969545,
			2130969546, 2130969547, 2130969548, 2130969557, 2130969558,
			2130969559, 2130969566, 2130969567, 2130969568, 2130969616,
			2130969627, 2130969677, 2130969678, 2130969679, 2130969680,
			2130969681, 2130969682, 2130969683, 2130969713, 2130969714,
			2130969715 };

	public static int[] styleableB7 = { 16842804, 2130969038, 2130969039 };

	/**
	 * Nine entries, indices 0 to 8. Seven smaller ids come first, so only positions 7 and 8 hold
	 * the larger values.
	 */
	public static int[] styleableF7 = { 16842804, 16842904, 16842965,
			16842998, 16843071, 16843072, 16843087, 2130968657, 2130969644 };

	/**
	 * Styleables of the custom preferences (res/values/attrs.xml), taken from the generated R.
	 */
	public static int[] EditTextPreferenceCompat = de.pridaria.serial_usb_terminal.R.styleable.EditTextPreferenceCompat;
	/**
	 * An index into EditTextPreferenceCompat, read from an R field whose name contains
	 * android_summary; a text search for this field's name will not match that R name.
	 */
	public static int EditTextPreferenceCompat_summary = de.pridaria.serial_usb_terminal.R.styleable.EditTextPreferenceCompat_android_summary;
	/**
	 * Assigning an array field stores a reference to the same array object that R.styleable holds,
	 * so writing an element through either name changes what both names see.
	 */
	public static int[] PreferenceWithHelp = de.pridaria.serial_usb_terminal.R.styleable.PreferenceWithHelp;
	/**
	 * This index and the two fields after it are positions within PreferenceWithHelp, following
	 * the R.styleable convention of naming an index after its array. They must be used with that
	 * array, not with EditTextPreferenceCompat or the numbered arrays above.
	 */
	public static int PreferenceWithHelp_helpTitle = de.pridaria.serial_usb_terminal.R.styleable.PreferenceWithHelp_helpTitle;
	public static int PreferenceWithHelp_helpMessage = de.pridaria.serial_usb_terminal.R.styleable.PreferenceWithHelp_helpMessage;
	/**
	 * All six values are read when this class is initialized. The int fields hold a copy of the
	 * number, so a later reassignment of either this field or its R counterpart does not affect
	 * the other.
	 */
	public static int PreferenceWithHelp_helpNumber = de.pridaria.serial_usb_terminal.R.styleable.PreferenceWithHelp_helpNumber;
}
