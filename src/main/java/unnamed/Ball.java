/*
 * Moves the ball through a state machine kept in ballState. In state 1 it rides with holder. State
 * 2 is a pass flying to receiver and state 3 is a shot arcing to hoop. State 4 waits on the hoop
 * animation and settles the score, states 5 and 6 fall and bounce, and state 0 rests on the floor.
 * launch only sets velocities, gravity and shotTimer and leaves ballState unchanged. update
 * advances the motion each tick and then acts on the current state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A launched ball sprite: its motion is driven by state values 0 to 6 held in ballState, and flag 128
 * hides it from drawing.
 */
public final class Ball extends Sprite implements GameData {

	/**
	 * Player followed in state 1; whether its team is CPU-controlled decides what a finished pass
	 * does, and it spawns the basket or miss effect.
	 */
	BasketballPlayer holder;

	BasketballPlayer receiver;

	Basket hoop;

	boolean threePointer;

	/**
	 * Shot acceleration computed by launch and applied in state 3; zero for passes.
	 */
	private int gravity;

	static boolean shotScores;

	public Ball() {
		// Starts held in state 1, hidden by flag 128, with power 100, the value state 6 restores.
		type = 11;
		animator = GameCanvas.getWorldActor(typeActorIds[type]);
		animKind = 5;
		setState(1);
		updateBounds();
		power = 100;
		addFlag(128);
	}

	/**
	 * Aims the ball at a sprite. With flag 1 the target is the hoop's fixed spawn point and the
	 * flight is a lob; otherwise it is a flat pass held at height -25.
	 */
	final void launch(Sprite sprite, int flag) {
		int x = sprite.posX;
		int y = sprite.posY;
		int z = sprite.posZ;


		if (flag == 1)
		{
			x = Basket.getAimCoord((Basket) sprite, 0);
			y = Basket.getAimCoord((Basket) sprite, 1);
			z = Basket.getAimCoord((Basket) sprite, 2);
		}

		int x1 = x - posX;
		int z1 = z - posZ;

		if (flag == 1)
		{
			// A lob that is mostly along z, or within 30 of the hoop on x, uses fixed velZ 1536.
			// Otherwise the tick count grows with x distance: for x1=200, z1=10,
			// shotTimer=10+10*117/200=15, velX=51200/15=3413 and velZ=2560/15=170.
			if (z1 != 0 && (Math.abs(z1) > Math.abs(x1) || Math.abs(x1) < 30))
			{
				velZ = 1536;
				velX = Math.abs(velZ * x1 / z1);
				shotTimer = Math.abs((z1 << 8) / velZ);
			} else {
				shotTimer = 10 + 10 * (Math.abs(x1) - 83) / (303 - 103);
				velX = (Math.abs(x1) << 8) / shotTimer;
				velZ = (Math.abs(z1) << 8) / shotTimer;
			}
			// Arc height grows with x distance, and velY starts at minus half the total pull so
			// the peak is mid-flight: for x1=200, y1=6231, gravity=49848/225=221 and velY=-1657.
			int y1 = 3840 + 3840 * ((Math.abs(x1) - 63)) / (283 - 63);
			// A z distance under 6 makes (z1<<8)/1536 round to 0, which would divide by zero
			// below.
			if (shotTimer == 0) {
				shotTimer = 1;
			}
			gravity = (y1 * 8) / (shotTimer * shotTimer);
			velY = -gravity * shotTimer / 2;
		} else {
			// A short pass within 50 on both axes uses fixed velZ 2560. A longer pass takes 5
			// ticks plus more along its longer axis: for x1=140, z1=30, shotTimer=7,
			// velX=35840/7=5120 and velZ=7680/7=1097.
			if (z1 != 0 && Math.abs(x1) < 50 && Math.abs(z1) < 50) {
				velZ = 2560;
				velX = Math.abs(velZ * x1 / z1);
				shotTimer = Math.abs((z1 << 8) / velZ);
			} else {
				if (Math.abs(x1) < Math.abs(z1)) {
					shotTimer = 5 + 5 * ((Math.abs(z1) - 80)) / (200 - 80);
				} else {
					shotTimer = 5 + 5 * ((Math.abs(x1) - 80)) / (200 - 80);
				}
				velZ = (Math.abs(z1) << 8) / shotTimer;
				velX = (Math.abs(x1) << 8) / shotTimer;
			}
			posY = -25;
			velY = 0;
			gravity = 0;
		}

		// Speeds came from absolute distances, so the direction signs are restored here.
		if (x1 < 0) {
			velX = -velX;
		}

		if (z1 < 0) {
			velZ = -velZ;
		}
	}

	final void update() {
		if (SpritePair.state == 0 || SpritePair.state == -1) {
			return;
		}
		advanceMotion();
		super.update();
		switch (ballState) {
		case 1:
			copyPositionFrom(holder);
			break;
		case 2:
			setAnim(5);
			shotTimer--;
			// When the pass lands the ball hides again in state 1. A human side takes control, and
			// a CPU side clears the receiver's teammate.
			if (shotTimer <= 0) {
				shotTimer = -1;
				resetMotion();
				setState(1);
				addFlag(128);
				receiver.resetAnimLaunch();
				if (!holder.team.cpuControlled) {
					BasketballPlayer
							.switchControl();
					if (!BasketballPlayer.specialPlay) {
						GameWorld
								.initCamera(SceneManager.activeUnit);
					}

				} else {
					receiver.getTeammate().clearState();
				}
			}
			break;
		case 3:
			shotTimer--;
			setAnim(5);
			// State 3 is a shot in flight, pulled down by the gravity computed in launch.
			accel = gravity;
			power = 201;
			if (shotTimer <= 0) {
				setAnim(5);
				addFlag(128);
				// On arrival the ball snaps to the hoop and waits in state 4 while the hoop's
				// animation plays.
				copyPositionFrom(hoop);
				setState(4);
				resetMotion();
				// Case 4 reads hoop animations 9 to 12 as baskets and 13 to 17 as misses.
				// specialPlay always uses 9 with an effect and shake, and a scoring shot uses 9
				// half the time.
				if (BasketballPlayer.specialPlay) {
					hoop.setAnim(9);
					spawnFrom(26, 0, 60);
					GameWorld
							.startShake(10, -1, true);
				} else if (shotScores) {
					if (ResourceLoader.randomPercent() < 50) {
						hoop.setAnim(9);
					} else {
						hoop.setAnim(ResourceLoader.randomInRange(10, 13));
					}
				} else {
					hoop.setAnim(ResourceLoader.randomInRange(13, 18));
				}
			}
			break;
		case 4:
			// After the hoop animation the ball reappears and falls in state 6. A normal scoring
			// shot adds 20 anger for three points and 10 otherwise.
			if (hoop.isAnimDone()) {
				setState(6);
				if (BasketballPlayer.specialPlay) {
					BasketballPlayer.specialPlay = false;
				} else if (shotScores) {
					if (SceneManager.ball.threePointer) {
						SceneManager.activeUnit.anger = SceneManager.activeUnit.anger + 20;
					} else {
						SceneManager.activeUnit.anger = SceneManager.activeUnit.anger + 10;
					}
				}
				removeFlag(128);
				// A basket adds 3 to the side's score when boosted, otherwise 2, and announces
				// the shot.
				if (hoop.animKind >= 9 && hoop.animKind <= 12) {
					SpritePair actor = SceneManager
							.getActiveSide(hoop.atLeftEnd);
					if (threePointer) {
						actor.score += 3;
						GameCanvas.showPopup(1);
					} else {
						actor.score += 2;
						GameCanvas.showPopup(0);
					}
					SceneManager.lastResult = actor
							.equals(SceneManager.sideA);
					SpritePair.setState(5);
					if (!actor.cpuControlled
							&& GameScene.checkTrigger(3, 2)) {
						GameWorld.homeSureShotUsed = true;
					}
					holder.spawnFrom(17, 2, -60);
				} else if (hoop.animKind >= 13 && hoop.animKind <= 17) {
					// On a miss the ball is pushed sideways by a per-animation amount from
					// StageData.missOffsets, mirrored by the hoop's facing.
					posX += hoop.atLeftEnd ? StageData.missOffsets[hoop.animKind - 13]
							: -StageData.missOffsets[hoop.animKind - 13];
					holder.spawnFrom(17, 3, -60);
				}
				// The fall restarts 30 below the hoop's aim height, at -55.
				posY = Basket.getAimCoord(hoop, 1) + 30;
				hoop.setAnim(22);
			}
			break;
		case 5:
			accel = 256;
			// The ball falls under acceleration 256. Once it descends while SpritePair.state is 3,
			// play moves to state 4, and tutorial step 0 starts unless tutorial 0 is cleared or
			// learnt.
			if (velY > 0 && SpritePair.state == 3) {
				setState(6);
				SpritePair.setState(4);
				if (GameCanvas.tutorialsCleared[0]
						|| GameCanvas.stepsLearnt[0]) {
					break;
				}
				GameCanvas.tutorialActive = true;
				GameCanvas.tutorialStep = 0;
				GameCanvas.tutorialPending = true;
				GameScene.busy = true;
			}
			break;
		case 6:
			accel = 256;
			if (posY >= -45) {
				power = 100;
			}
			if (posY >= 0) {
				BasketballPlayer.specialPlay = false;
				// Each bounce reverses and halves velY, so 1600 becomes -800. A landing at 512 or
				// less stops the ball in state 0 with animation 4.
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
		// The shadow is drawn only for animations 4 and 5, and the look follows the equipped item
		// plus 1.
		if (animKind == 4 || animKind == 5) {
			drawShadow(g);
		}
		animator.setLook(SceneManager.equippedItem + 1);
		super.draw(g);
		return true;
	}

	static boolean isShotInProgress() {
		if (SceneManager.ball.ballState != 3) {
			if (SceneManager.ball.ballState != 4) {
				return false;
			}
		}
		return true;
	}

	final void resolveShot() {
		// Skips the flight: the hoop plays basket animation 9 or miss animation 13, and the ball
		// goes straight to state 4.
		if (shotScores || BasketballPlayer.specialPlay) {
			hoop.setAnim(9);
		} else {
			hoop.setAnim(13);
		}
		setState(4);
	}

	final void setState(int state) {
		if (ballState == state) {
			return;
		}
		ballState = state;
		if (state == 1) {
			addFlag(128);
		}
	}

	final boolean isReady() {
		// Ready only in states 0, 1 or 2, with a holder that exists and is not busy.
		if ((ballState != 1 && ballState != 2 && ballState != 0)
				|| holder == null
				|| holder.isBusy()) {
			return false;
		}
		return true;
	}
}
