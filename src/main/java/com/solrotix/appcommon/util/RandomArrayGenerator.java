/*
 * Builds a random ordering of the integers 0 to boundary-1 by drawing values and keeping only
 * unseen ones; a boundary of zero or less returns an empty list.
 */
package com.solrotix.appcommon.util;

import java.util.ArrayList;
import java.util.Random;

public class RandomArrayGenerator  
{
	public static ArrayList<Integer> getArray(int boundary )
    {
		final ArrayList<Integer> randomArray = new ArrayList<Integer>();
		final Random rand = new Random();
		int candidateNumber;
		for (int i = 0; i < boundary;) {
			candidateNumber = rand.nextInt(boundary);
			if (!randomArray.contains(candidateNumber)) {
				randomArray.add(candidateNumber);
				i++;
			}
		}

		return randomArray;
	}
}
