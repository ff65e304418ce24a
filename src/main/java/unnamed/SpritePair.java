/*
 * Keeps one team of two BasketballPlayer sprites, the basket it aims at and its score, and holds a
 * state shared by all teams in static fields. init must run first, because every layout method
 * dereferences both sprites. setMirrored picks the basket, and the layout methods read mirrored to
 * pick the court side, so it must be set before layoutNormal or layoutSide. setState turns state
 * changes into scene and world actions, and isActive reports whether the current state counts as
 * play.
 */
package unnamed;

public final class SpritePair implements GameData {
    static int state;
    static int delay;

    BasketballPlayer[] sprites;
    boolean     mirrored;
    Basket basket;
    boolean     cpuControlled;
    int         score;
    int         badge;

    /**
     * Builds the pair's two players. If palette is -1, the first player samples a value and the
     * second reuses it, so both share a palette.
     */
    public final void init(int[] playerIds, int palette) {
        this.sprites = new BasketballPlayer[2];
        for (int i = 0; i < 2; i++) {
            // Value 8 from GameCanvas gives the sprite's constructor argument and value 9 its
            // animator palette; the team back-reference lets a sprite reach its pair.
            this.sprites[i] = new BasketballPlayer(GameCanvas.getPlayerValue(playerIds[i], 8));
            this.sprites[i].playerId = playerIds[i];
            this.sprites[i].teammateIndex = i;
            this.sprites[i].team = this;
            this.sprites[i].animator.setPalette(GameCanvas.getPlayerValue(playerIds[i], 9));
            if (palette == -1) {
                palette = this.sprites[i].getStat(12);
            }
            this.sprites[i].palette = palette;
            // Each sprite's palette is built from its type and palette before it is added to the
            // scene.
            GameWorld.buildPalette(this.sprites[i].type, this.sprites[i].palette);
            SceneManager.addSprite(this.sprites[i]);
        }
    }

    public final void setMirrored(boolean flag) {
        this.mirrored = flag;
        // Mirrored teams aim at leftBasket, and others at rightBasket.
        if (this.mirrored) {
            this.basket = SceneManager.leftBasket;
        } else {
            this.basket = SceneManager.rightBasket;
        }
    }

    public final void layoutNormal() {
        this.sprites[0].setAnim(0);
        this.sprites[1].setAnim(0);
        this.sprites[0].resetMotion();
        this.sprites[1].resetMotion();
        this.sprites[0].hasBall = false;
        this.sprites[1].hasBall = false;
        // Both enterState calls target sprites[0]. sprites[1] gets no state here.
        this.sprites[0].enterState(14, 10);
        this.sprites[0].enterState(0, 10);
        // Unmirrored x positions 305 and 280 match mirrored 335 and 360, at 15 and 40 units either
        // side of x=320; facing flips with the side.
        if (!this.mirrored) {
            this.sprites[0].setPosition(305, 0, 256);
            this.sprites[1].setPosition(280, 0, 226);
            this.sprites[0].setFacing(false);
            this.sprites[1].setFacing(false);
        } else {
            this.sprites[0].setPosition(335, 0, 256);
            this.sprites[1].setPosition(360, 0, 286);
            this.sprites[0].setFacing(true);
            this.sprites[1].setFacing(true);
        }
    }

    public final void layoutSide(boolean onDefense) {
        this.sprites[0].setAnim(0);
        this.sprites[1].setAnim(0);
        this.sprites[0].resetMotion();
        this.sprites[1].resetMotion();
        this.sprites[0].enterState(0, 0);
        this.sprites[1].enterState(0, 0);
        // On defense both players stand at the same x, at depths 210 and 300: x=470 unmirrored and
        // x=220 mirrored.
        if (onDefense) {
            this.sprites[0].hasBall = false;
            this.sprites[1].hasBall = false;
            if (!this.mirrored) {
                this.sprites[0].setPosition(470, 0, 210);
                this.sprites[1].setPosition(470, 0, 300);
                this.sprites[0].setFacing(false);
                this.sprites[1].setFacing(false);
            } else {
                this.sprites[0].setPosition(220, 0, 210);
                this.sprites[1].setPosition(220, 0, 300);
                this.sprites[0].setFacing(true);
                this.sprites[1].setFacing(true);
            }
        } else {
            // On offense, sprites[0] takes the ball and marks the ball with 128. The teammate
            // stands about 100 units ahead and faces back toward it.
            this.sprites[0].takeBall();
            this.sprites[0].setAnim(1);
            SceneManager.ball.addFlag(128);
            this.sprites[1].hasBall = false;
            if (!this.mirrored) {
                this.sprites[0].setPosition(15, 0, 235);
                this.sprites[1].setPosition(120, 0, 235);
                this.sprites[0].setFacing(false);
                this.sprites[1].setFacing(true);
            } else {
                this.sprites[0].setPosition(625, 0, 235);
                this.sprites[1].setPosition(528, 0, 235);
                this.sprites[0].setFacing(true);
                this.sprites[1].setFacing(false);
            }
        }
    }

    static void setState(int newState) {
        // Setting the current state again does nothing, so each side effect runs only on a change.
        if (state == newState) return;
        state = newState;
        if (state == 0) {
            GameWorld.isDirty = true;
        } else if (state == 1) {
            Sprite.resetAll();
            GameWorld.isDirty = true;
        } else if (state == 2) {
            GameWorld.isDirty = false;
        } else if (state == 7) {
            SceneManager.finishTurn();
            SceneManager.releaseKeys();
        } else if (state == 5) {
            GameCanvas.setMode(-1);
            SceneManager.resetAllUnits();
            GameWorld.isDirty = true;
        } else if (state == 6) {
            // State 6 also sets delay to 24 and turns off input.
            delay = 24;
            GameCanvas.acceptInput = false;
            SceneManager.finishTurn();
        } else if (state == 9) {
            SceneManager.finishTurn();
            GameWorld.isDirty = true;
        }
    }

    /**
     * States 1, 2 and 4 count as active; the others do not.
     */
    static boolean isActive() {
        return (state == 2 || state == 1 || state == 4);
    }
}
