/*
 * A plain record of sport figures keyed by a date string. The fields are public, and each getter
 * and setter reads or writes exactly one of them.
 */
package garrira;

/**
 * 运动数据
 */

public class BleSportData {
    /**
     * Null until set; no date format is imposed here.
     */
    public String date;//日期


    /**
     * Every count defaults to 0, so an unset value cannot be told apart from a real zero; this
     * class fixes no units.
     */
    public int steps;//步数
    public int calories;//卡路里
    public int distance;//距离
    public int walk;//慢走时间
    public int jog;//慢跑时间
    public int run;//快跑时间


    public int getCalories() {
        return calories;
    }

    public String getDate() {
        return date;
    }

    public int getDistance() {
        return distance;
    }

    public int getJog() {
        return jog;
    }

    public int getRun() {
        return run;
    }

    public int getSteps() {
        return steps;
    }

    public int getWalk() {
        return walk;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setJog(int jog) {
        this.jog = jog;
    }

    public void setRun(int run) {
        this.run = run;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setWalk(int walk) {
        this.walk = walk;
    }
}
