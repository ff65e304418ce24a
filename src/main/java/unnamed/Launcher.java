package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A launched ball sprite: its motion is driven by state values 0 to 6 held in extra, and flag 128
 * hides it from drawing.
 */
public final class Launcher extends Sprite implements GameData {

	BasketballPlayer world;

	BasketballPlayer stage;

	RunnerActor runner;

	boolean threePointer;

	private int jumpPower;

	static boolean bonusActive;

	public Launcher() {
		type = 11;
		animator = GameCanvas.getWorldActor(SPRITE_ANIMS[type]);
		animKind = 5;
		setState(1);
		updateBounds();
		power = 100;
		addFlag(128);
	}

	/**
	 * Aims the ball at a sprite. With flag 1 the target is the runner's fixed spawn point and the
	 * flight is a lob; otherwise it is a flat pass held at height -25.
	 */
	final void launch(Sprite sprite, int flag) {
		int x = sprite.posX;
		int y = sprite.posY;
		int z = sprite.posZ;


		if (flag == 1)
		{
			x = RunnerActor.getSpawnOffset((RunnerActor) sprite, 0);
			y = RunnerActor.getSpawnOffset((RunnerActor) sprite, 1);
			z = RunnerActor.getSpawnOffset((RunnerActor) sprite, 2);
		}

		int x1 = x - posX;
		int z1 = z - posZ;

		if (flag == 1)
		{
			// A mostly-depthwise shot, or one with little sideways distance, uses a fixed depth
			// speed so the flight time follows from z1. The z1 != 0 test guards the divisions
			// below.
			if (z1 != 0 && (Math.abs(z1) > Math.abs(x1) || Math.abs(x1) < 30))
			{
				velZ = 1536;
				velX = Math.abs(velZ * x1 / z1);
				shotTimer = Math.abs((z1 << 8) / velZ);
			} else {
				// Flight time grows with horizontal distance. At |x1| = 283 this gives 10 +
				// 10*200/200 = 20 ticks. At |x1| below 83 it can reach zero or less.
				shotTimer = 10 + 10 * (Math.abs(x1) - 83) / (303 - 103);
				velX = (Math.abs(x1) << 8) / shotTimer;
				velZ = (Math.abs(z1) << 8) / shotTimer;
			}
			// Arc height grows with distance: at |x1| = 63 it is 3840, and at 283 it is 7680.
			int y1 = 3840 + 3840 * ((Math.abs(x1) - 63)) / (283 - 63);
			// A zero flight time would divide by zero in the gravity formula below.
			if (shotTimer == 0) {
				shotTimer = 1;
			}
			// Gravity is set so the ball returns to its start height after shotTimer ticks, and
			// starts with half that time's worth of upward speed.
			jumpPower = (y1 * 8) / (shotTimer * shotTimer);
			velY = -jumpPower * shotTimer / 2;
		} else {
			if (z1 != 0 && Math.abs(x1) < 50 && Math.abs(z1) < 50) {
				velZ = 2560;
				velX = Math.abs(velZ * x1 / z1);
				shotTimer = Math.abs((z1 << 8) / velZ);
			} else {
				if (Math.abs(x1) < Math.abs(z1)) {
					// The flat pass times the flight by the longer axis. At 200 that gives 5 +
					// 5*120/120 = 10 ticks, and below 80 it can reach zero.
					shotTimer = 5 + 5 * ((Math.abs(z1) - 80)) / (200 - 80);
				} else {
					shotTimer = 5 + 5 * ((Math.abs(x1) - 80)) / (200 - 80);
				}
				velZ = (Math.abs(z1) << 8) / shotTimer;
				velX = (Math.abs(x1) << 8) / shotTimer;
			}
			posY = -25;
			velY = 0;
			jumpPower = 0;
		}

		// The speeds above are computed from absolute distances, so the direction is applied last.
		if (x1 < 0) {
			velX = -velX;
		}

		if (z1 < 0) {
			velZ = -velZ;
		}
	}

	final void update() {
		// The ball stays frozen while the match state is 0 or -1.
		if (SpritePair.state == 0 || SpritePair.state == -1) {
			return;
		}
		advanceMotion();
		super.update();
		switch (extra) {
		case 1:
			copyPositionFrom(world);
			break;
		case 2:
			setAnim(5);
			// State 2 is a pass in flight. When the timer runs out the ball is hidden and goes
			// back to being held in state 1.
			shotTimer--;
			if (shotTimer <= 0) {
				shotTimer = -1;
				resetMotion();
				setState(1);
				addFlag(128);
				stage.resetAnimLaunch();
				// When the holder's team is disabled, control moves to another player; otherwise
				// the teammate's flags are cleared.
				if (!world.team.enabled) {
					BasketballPlayer
							.switchControl();
					if (!BasketballPlayer.specialPlay) {
						GameWorld
								.initCamera(SceneManager.activeUnit);
					}

				} else {
					stage.getTeammate().clearFlags();
				}
			}
			break;
		case 3:
			shotTimer--;
			setAnim(5);
			// State 3 is a shot in flight. Gravity is the jumpPower computed in launch.
			accel = jumpPower;
			power = 201;
			if (shotTimer <= 0) {
				setAnim(5);
				addFlag(128);
				// On arrival the ball snaps to the runner and waits in state 4 while the runner's
				// animation plays.
				copyPositionFrom(runner);
				setState(4);
				resetMotion();
				if (BasketballPlayer.specialPlay) {
					runner.setAnim(9);
					spawnFrom(26, 0, 60);
					GameWorld
							.startShake(10, -1, true);
				} else if (bonusActive) {
					if (ResourceLoader.randomPercent() < 50) {
						runner.setAnim(9);
					} else {
						runner.setAnim(ResourceLoader.randomInRange(10, 13));
					}
				} else {
					// The animation range chosen here decides the result in state 4: values 9 to
					// 12 score, and 13 to 17 miss.
					runner.setAnim(ResourceLoader.randomInRange(13, 18));
				}
			}
			break;
		case 4:
			if (runner.isAnimDone()) {
				setState(6);
				if (BasketballPlayer.specialPlay) {
					BasketballPlayer.specialPlay = false;
				} else if (bonusActive) {
					if (SceneManager.stage.threePointer) {
						SceneManager.activeUnit.anger = SceneManager.activeUnit.anger + 20;
					} else {
						SceneManager.activeUnit.anger = SceneManager.activeUnit.anger + 10;
					}
				}
				removeFlag(128);
				// A score adds 3 to the side's xOffset when boosted, otherwise 2, and announces
				// the shot.
				if (runner.animKind >= 9 && runner.animKind <= 12) {
					SpritePair actor = SceneManager
							.getActiveSide(runner.hasBall);
					if (threePointer) {
						actor.xOffset += 3;
						GameCanvas.showPopup(1);
					} else {
						actor.xOffset += 2;
						GameCanvas.showPopup(0);
					}
					SceneManager.lastResult = actor
							.equals(SceneManager.sideA);
					SpritePair.setState(5);
					if (!actor.enabled
							&& GameScene.checkTrigger(3, 2)) {
						GameWorld.isBusy = true;
					}
					world.spawnFrom(17, 2, -60);
				} else if (runner.animKind >= 13 && runner.animKind <= 17) {
					// On a miss the ball is pushed sideways by a per-animation amount from
					// StageData.missOffsets, mirrored by the runner's facing.
					posX += runner.hasBall ? StageData.missOffsets[runner.animKind - 13]
							: -StageData.missOffsets[runner.animKind - 13];
					world.spawnFrom(17, 3, -60);
				}
				posY = RunnerActor.getSpawnOffset(runner, 1) + 30;
				runner.setAnim(22);
			}
			break;
		case 5:
			accel = 256;
			if (velY > 0 && SpritePair.state == 3) {
				setState(6);
				SpritePair.setState(4);
				if (GameCanvas.cleared[0]
						|| GameCanvas.unlocked[0]) {
					break;
				}
				GameCanvas.activeFlag = true;
				GameCanvas.activeIndex = 0;
				GameCanvas.pendingFlag = true;
				GameScene.busy = true;
			}
			break;
		case 6:
			accel = 256;
			// Above -45 the ball keeps the raised power set during the shot.
			if (posY >= -45) {
				power = 100;
			}
			if (posY >= 0) {
				BasketballPlayer.specialPlay = false;
				// The ball bounces at half its speed until the speed is 512 or less, then comes to
				// rest in state 0.
				if (Math.abs(velY) <= 512)
				{
					resetMotion();
					setAnim(4);
					setState(0);
					break;
				}
				setVelocity(0, (-velY << 1) / 4, 0);
			}
			break;
		}
	}

	final boolean draw(Graphics g) {
		if ((flags & 128) != 0) {
			return false;
		}
		if (animKind == 4 || animKind == 5) {
			drawShadow(g);
		}
		// The animation clock is set from the scene tick, so the frame follows global time rather
		// than the sprite's own time.
		animator.setTime(SceneManager.tickCount + 1);
		super.draw(g);
		return true;
	}

	static boolean isShotInProgress() {
		if (SceneManager.stage.extra != 3) {
			if (SceneManager.stage.extra != 4) {
				return false;
			}
		}
		return true;
	}

	final void setFlags() {
		if (bonusActive || BasketballPlayer.specialPlay) {
			runner.setAnim(9);
		} else {
			runner.setAnim(13);
		}
		setState(4);
	}

	final void setState(int state) {
		// Setting the same state again does nothing. Entering state 1 always hides the ball.
		if (extra == state) {
			return;
		}
		extra = state;
		if (state == 1) {
			addFlag(128);
		}
	}

	/**
	 * A new launch is allowed only from states 0 to 2 and only when the holder is set and not
	 * busy.
	 */
	final boolean isReady() {
		if ((extra != 1 && extra != 2 && extra != 0)
				|| world == null
				|| world.isBusy()) {
			return false;
		}
		return true;
	}
}
