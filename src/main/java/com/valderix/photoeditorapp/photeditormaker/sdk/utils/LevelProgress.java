package com.valderix.photoeditorapp.photeditormaker.sdk.utils;

import java.util.ArrayList;

/**
 * Progress over nested levels: each level is a step count inside one step of the level above it.
 * For example, level 0 at 1 of 2 and level 1 at 1 of 4 give 0.5 + 0.5 / 4 = 0.625.
 */
public class LevelProgress {

    private final ArrayList<int[]> levels = new ArrayList<>();

    /**
     * Sets the progress of one level; the levels below it are dropped.
     *
     * @param level   the level, 0 is the outermost
     * @param current the finished steps of this level
     * @param max     the number of steps of this level
     */
    public synchronized void setLevelProgress(int level, int current, int max) {
        while (levels.size() > level) {
            levels.remove(levels.size() - 1);
        }
        while (levels.size() < level) {
            levels.add(new int[]{0, 1});
        }
        levels.add(new int[]{current, max});
    }

    /**
     * Drops the progress of every level.
     */
    public synchronized void reset() {
        levels.clear();
    }

    /**
     * @return the progress from 0 to 1
     */
    public synchronized float getProgressF() {
        float progress = 0;
        float stepSize = 1;
        for (int[] level : levels) {
            if (level[1] <= 0) {
                break;
            }
            stepSize /= level[1];
            progress += stepSize * level[0];
        }
        return progress;
    }
}
