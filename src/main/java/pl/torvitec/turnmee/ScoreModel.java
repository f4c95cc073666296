/*
 * A plain data holder for one game result: points, level and the player's name, with a getter and
 * a setter for each.
 */
package pl.torvitec.turnmee;

import pl.torvitec.database.model.AbstractModel;

/**
 * One saved score, stored in the table Score.
 */
public class ScoreModel extends AbstractModel {

    private int points;

    /**
     * The tests store 2 here for a Medium game and 3 for a Hard one.
     */
    private int level;

    private String player;

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPlayer() {
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }
}
