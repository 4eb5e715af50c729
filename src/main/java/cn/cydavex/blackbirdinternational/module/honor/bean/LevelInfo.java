package cn.cydavex.blackbirdinternational.module.honor.bean;

/**
 * One row of the level list: a level with its icon and title, and the user's current level to
 * mark the row that matches.
 */
public class LevelInfo {

    /**
     * The same value in every row. A row is the user's current level when level equals it.
     */
    private int currentLevel;
    /**
     * Drawable resource id of the level icon.
     */
    private int drawable;
    private int level;
    private String title;

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
