package unnamed;

public interface StageData
{

    /**
     * Sideways push of a missed shot's ball, indexed by the shooter's animation kind minus 13.
     */
    static final int missOffsets[] = {
        40, -5, 10, 10, 20
    };
    /**
     * Row index of stageTable is GameScene.chapterIndex.
     * Column 2 of each row is the script id that SceneManager.switchSide passes to
     * ScriptRunner.startScript when a trigger fires.
     */
    static final int stageTable[][] = {
        {
            0, 0, 1, 0, 0
        }, {
            0, 0, 2, 0, 0
        }, {
            0, 0, 4, 3, 2
        }, {
            0, 0, 5, -1, 0
        }, {
            0, 0, 7, 6, 4
        }, {
            0, 0, 6, 7, 5
        }, {
            0, 0, 8, 3, 6
        }, {
            0, 0, 9, 3, 7
        }, {
            0, 0, 10, -1, 0
        }, {
            0, 0, 12, 4, 9
        }, {
            1, 4, 1, 5, 0
        }, {
            3, 3, 1, 0, 11
        }, {
            3, 3, 3, 4, 12
        }, {
            2, 2, 1, 0, 0
        }, {
            2, 2, 2, 4, 14
        }, {
            1, 4, 2, 0, 0
        }, {
            1, 4, 3, 4, 16
        }, {
            0, 0, 13, 5, 0
        }, {
            3, 3, 4, 0, 0
        }, {
            3, 3, 5, 4, 19
        }, {
            2, 2, 3, 0, 0
        }, {
            2, 2, 4, 4, 21
        }, {
            1, 4, 4, 5, 0
        }, {
            1, 4, 5, 0, 0
        }, {
            1, 4, 6, 4, 24
        }, {
            4, 1, 1, 0, 0
        }, {
            4, 1, 2, 4, 26
        }, {
            0, 5, 14, 0, 0
        }, {
            0, 5, 15, 4, 28
        }
    };
}
