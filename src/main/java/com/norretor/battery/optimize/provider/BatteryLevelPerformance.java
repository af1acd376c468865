/*
 * Keeps an ordered list of (time, level) points for a trend. Only strictly increasing times are
 * accepted, and when three points in a row share a level the middle one is dropped, so a flat
 * stretch keeps only its two ends.
 */
package com.norretor.battery.optimize.provider;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class BatteryLevelPerformance {

    public List<Pair<Integer, Integer>> performance;

    public BatteryLevelPerformance(){
        performance = new ArrayList<>();
    }

    public void addLevelPoint(int time, int level) {
        int size = performance.size();
        // On an empty list the point is added here; the time check below then sees an equal time
        // and returns, so the point is not added twice.
        if (size == 0) {
            performance.add(new Pair<>(time, level));
            size = 1;
        }
        Pair<Integer, Integer> lastPoint = performance.get(size - 1);
        // Points with an earlier or equal time are ignored.
        if(lastPoint.first >= time){
            return;
        }
        Pair<Integer, Integer> previousPoint = null;
        if(performance.size() >= 2){
             previousPoint = performance.get(size - 2);
        }
        // collapse runs of equal levels: drop the middle point of three equal ones
        if(size > 1){
            if(lastPoint.second == level){
                if(previousPoint != null && previousPoint.second == level){
                    // With levels 80, 80 already at the end, a third 80 replaces the last point,
                    // leaving the first 80 and the new one.
                    performance.remove(size - 1);
                }
            }
        }
        performance.add(new Pair<>(time, level));
    }

    public List<Pair<Integer, Integer>> getPerformance() {
        return performance;
    }

}
