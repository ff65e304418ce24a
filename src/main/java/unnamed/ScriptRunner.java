/*
 * Splits packed cutscene scripts into per-entry byte arrays and plays them tick by tick. load
 * stores each entry with two trailing bytes holding where its commands start. startScript marks a
 * script running, and update, called each tick, walks every running script's entries: it eases the
 * camera or actors toward targets and fires commands when a step's tick arrives. When all entries
 * of a script reach their trailing bytes, the script ends. It then either chains a pending script,
 * a transition or chapter rewards, or hands back to the match. scriptStates is shared: -1 idle, 0
 * and up the current tick, -2 finished.
 */
package unnamed;

final class ScriptRunner implements GameData {

	/**
	 * Each element of scripts[script][entry] holds one entry's bytes followed by two bytes with
	 * its command start offset.
	 */
	static private byte[][][] scripts;

	static private short[] scriptIds;

	static private short[] scriptStates;

	/**
	 * Current read position in each entry; it stays on a step until that step's tick is reached.
	 */
	static private int[][] scriptOffsets;

	public static boolean paused;

	/**
	 * Script started when a non-zero script finishes; -1 means none.
	 */
	public static int pendingScript = -1;

	public static boolean pendingSceneLoad = false;

	private static int[] argLengths;

	static {
		// Argument byte counts for commands 100 to 104, indexed by command minus 100: command 100
		// reads three shorts and command 104 reads one.
		argLengths = new int[] {6, 2, 2, 0, 2};
	}

	public static void load(byte[] data) {
		// Byte 0 is the script count, and nothing is built when it is 0 or negative. Each script
		// then has a 2-byte little-endian id, a 1-byte entry count and two skipped bytes.
		int pos = 0;
		pos++;
		short len;
		if ((len = (short) data[0]) <= 0) {
			return;
		}
		scripts = new byte[len][][];
		scriptIds = new short[len];
		scriptOffsets = new int[len][];

		for (int idx = 0; idx < len; idx++) {
			if (idx >= scripts.length) {
				pos = -1;
				continue;
			}
			scriptIds[idx] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
			int entryCount = data[pos++];
			pos += 2;

			scripts[idx] = new byte[entryCount][];
			scriptOffsets[idx] = new int[entryCount];

			int entryIndex = 0;
			while (entryIndex < entryCount) {
				// Each entry has a type byte and a skipped byte, then for types 2 and 3 a 2-byte
				// actor id or type, then a 2-byte step count.
				int entryStart = pos;
				int entryType = data[pos++];
				pos++;

				switch (entryType) {
					case 2 :
						pos += 2;
						break;
					case 3 :
						pos += 2;
						break;
				}

				short stepCount = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));

				int commandsStart = pos;
				int stepIndex = 0;
				// Each step has a 2-byte end tick, a command count and then the commands. The
				// sizes skipped here must match what update reads, or every later entry is
				// misaligned.
				while (stepIndex < stepCount) {
					pos += 2;
					int argCount = data[pos++];
					int argIndex = 0;
					while (argIndex < argCount) {
						int cmd = data[pos++];
						if (cmd >= 100) {
							pos += getArgLength(cmd);
						} else {
							switch (cmd) {
								case 11 :
								case 12 :
								case 21 :
								case 41 :
									pos += 2;
									pos += 2;
									break;
								case 22 :
								case 42 :
									pos++;
									break;
								case 23 :
								case 24 :
								case 43 :
								case 44 :
									pos += 4;
									break;
								case 31 :
									pos += 4;
									break;
								case 32 :
									pos += 2;
									break;
								// Commands 34 to 36 add a 2-byte id and then fall into 37 to 39,
								// which carry 1 to 3 shorts; so command 35 takes 2+2*2=6 bytes and
								// command 38 takes 4.
								case 34 :
								case 35 :
								case 36 :
									pos += 2;
								case 37 :
								case 38 :
								case 39 :
									int argSlots = ((cmd) - 34) % 3 + 1;
									pos += argSlots << 1;
									break;
							}
						}
						argIndex++;
					}
					stepIndex++;
				}
				// Two extra bytes keep the little-endian command start so that reset can rewind
				// the entry.
				int length = pos - entryStart;
				scripts[idx][entryIndex] = new byte[length + 2];
				scriptOffsets[idx][entryIndex] = commandsStart - entryStart;
				System.arraycopy(data, entryStart, scripts[idx][entryIndex], 0, length);
				scripts[idx][entryIndex][length] = (byte) scriptOffsets[idx][entryIndex];
				scripts[idx][entryIndex][length + 1] = (byte) (scriptOffsets[idx][entryIndex] >> 8);
				entryIndex++;
			}
		}
		scriptStates = new short[scriptIds.length];
		reset();
	}

	/**
	 * Marks every script idle and rewinds each entry's read position from its trailing bytes.
	 */
	private static void reset() {
		paused = false;
		for (int i = 0; i < scriptStates.length; i++) {
			scriptStates[i] = -1;
		}
		for (int idx = 0; idx < scriptIds.length; idx++) {
			byte[][] entries = scripts[idx];
			for (int entryIndex = 0; entryIndex < entries.length; entryIndex++) {
				byte[] entry = entries[entryIndex];
				scriptOffsets[idx][entryIndex] = (entry[entry.length - 2] & 255) + ((entry[entry.length - 1] << 8) & 255);
			}
		}
	}

	/**
	 * load must run again before startScript, update or reset, since they index these arrays.
	 */
	public static void release() {
		scripts = null;
		scriptIds = null;
		scriptStates = null;
		scriptOffsets = null;
	}

	/**
	 * scriptId is an array position, not a value from scriptIds. With reset, one update(true) pass
	 * applies the first command of each running entry's current step. All scripts are then reset
	 * and this one restarted at tick 0.
	 */
	public static boolean startScript(int scriptId, boolean reset) {
		pendingScript = -1;
		pendingSceneLoad = false;
		GameWorld.cameraLocked = true;
		scriptStates[scriptId] = 0;
		GameCanvas.letterboxHeight = 35;
		KeyState.reset();
		System.out.println(new StringBuffer("开始cin：").append(scriptId).toString());
		GameCanvas.hudVisible = false;
		if (reset) {
			update(true);
			reset();
			scriptStates[scriptId] = 0;
		}
		return true;
	}

	public static void pause() {
		paused = true;
	}

	public static void resume() {
		paused = false;
	}

	/**
	 * True while paused or while any script holds a tick of 0 or more.
	 */
	public static boolean isRunning() {
		if (paused) {
			return true;
		}
		if (scriptStates != null) {
			for (int i = 0; i < scriptStates.length; i++) {
				if (scriptStates[i] >= 0) {
					return true;
				}
			}
		}
		return false;
	}

	public static void update(boolean firstCommandOnly) {
		if (paused) {
			return;
		}
		Sprite linkedActor = null;
		for (int script = 0; script < scriptIds.length; script++) {
			if (scriptStates[script] >= 0) {
				boolean allEnded = true;
				byte[][] entries = scripts[script];
				// tick is read before the increment, so a fresh script runs tick 0 first.
				short tick = scriptStates[script]++;
				for (int i = 0; i < entries.length; i++) {
					Sprite actor = null;
					int type = 0;
					byte[] buffer = entries[i];
					// Runs at most once per entry per tick, because the break at the bottom leaves
					// after one step.
					while (scriptOffsets[script][i] < buffer.length - 2) {
						type = buffer[0];
						switch (type) {
							case 2 : {
								int actorId = (buffer[2] & 255) + ((buffer[3] & 255) << 8);
								actor = SceneManager.findById(actorId);
								break;
							}
							case 3 : {
								short actorType = (short) ((buffer[2] & 255) + ((buffer[3] & 255) << 8));
								// The key ties a spawned sprite to its script and entry. Actor
								// type 4 in script 1, entry 2 gives 327680+258=327938, so later
								// ticks find the same sprite.
								int uid = (actorType + 1 << 16) + ((script << 8) + i);
								if ((actor = SceneManager.findById(uid)) == null) {
									actor = new Sprite(GameCanvas.getWorldActor(actorType), 0, 0);
									actor.kind = uid;
									SceneManager.addSprite(actor);
									System.out.println(new StringBuffer("add actor:").append(actorType).append("uid:").append(uid).toString());
								}
								break;
							}
						}
						int afterX = 0;
						int afterY = 0;
						int afterEndTime = -1;
						int scriptOffset = scriptOffsets[script][i];
						// Instant commands fire only when tick equals endTime.
						short endTime = (short) ((buffer[scriptOffset] & 255) + ((buffer[scriptOffset + 1] & 255) << 8));
						scriptOffset += 2;
						short count = buffer[scriptOffset++];
						int j = 0;
						j:
						while (j < count) {
							int cmd;
							if ((cmd = buffer[scriptOffset++]) >= 100) {
								int lengthStart = scriptOffset;
								int paramIndex = scriptOffset;
								int paramLength = getArgLength(cmd);
								// Commands 100 and above act only on their exact tick and are
								// otherwise skipped by their argLengths size.
								if (tick == endTime) {
									switch (cmd) {
										case 100 : {
											int nodeId = (short) ((buffer[paramIndex] & 255) + ((buffer[paramIndex + 1] & 255) << 8));
											paramIndex += 2;
											int effectVal = (short) ((buffer[paramIndex] & 255) + ((buffer[paramIndex + 1] & 255) << 8));
											paramIndex += 2;
											int enabled = (short) ((buffer[paramIndex] & 255) + ((buffer[paramIndex + 1] & 255) << 8));
											Sprite target = SceneManager.findById(nodeId);
											target.applyEffect(effectVal, enabled);
											break;
										}
										case 104 : {
											int decay = (short) ((buffer[paramIndex] & 255) + ((buffer[paramIndex + 1] & 255) << 8));
											GameWorld.startShake(decay, -1, true);
											GameCanvas.idle();
											break;
										}
									}
								}
								scriptOffset = lengthStart + paramLength;
								j++;
								continue j;
							} else {
								switch (cmd) {
									case 11 :
									case 12 :
									case 21 :
									case 41 : {
										int x = (short) ((buffer[scriptOffset] & 255) + ((buffer[scriptOffset + 1] & 255) << 8));
										scriptOffset += 2;
										int y = (short) ((buffer[scriptOffset] & 255) + ((buffer[scriptOffset + 1] & 255) << 8));
										scriptOffset += 2;
										// With x of -1 or -2, command 21 toggles flag 256 or 64 on
										// its tick: y 0 adds the flag and y 1 removes it.
										if (cmd == 21) {
											if (x == -1) {
												if (tick == endTime) {
													if (y == 0) {
														actor.addFlag(256);
														break;
													} else if (y == 1) {
														actor.removeFlag(256);
													}
												}
												break;
											}
											if (x == -2) {
												if (tick == endTime) {
													if (y == 0) {
														actor.addFlag(64);
														break;
													} else if (y == 1) {
														actor.removeFlag(64);
													}
												}
												break;
											}
										}
										// Until the step's tick the move target is kept. Command
										// 12 subtracts 120 and 160 to centre a 240 by 320 view,
										// and commands 11 and 12 clamp to the map.
										if (tick <= endTime) {
											afterX = x;
											afterY = y;
											if (cmd == 12) {
												afterX -= 120;
												afterY -= 160;
											}
											if (cmd == 11 || cmd == 12) {
												if (afterX < 0) {
													afterX = 0;
												} else if (afterX > TileMap.pixelWidth - 240) {
													afterX = TileMap.pixelWidth - 240;
												}
												if (afterY < 0) {
													afterY = 0;
												} else if (afterY > TileMap.pixelHeight - 320) {
													afterY = TileMap.pixelHeight - 320;
												}
											}
											afterEndTime = endTime;
										}
										// A spawned actor with a step at tick 0 is placed at once.
										if (type == 3 && tick == 0 && endTime == 0) {
											actor.posX = x;
											actor.posZ = y;
										}
										break;
									}
									case 22 :
									case 42 :
										// From their tick on, commands 22 and 42 set an animation
										// from an unsigned byte, and 23/43 and 24/44 add or remove
										// a 32-bit little-endian flag mask.
										if (endTime <= tick) {
											int sid = buffer[scriptOffset];
											if (sid < 0) {
												sid += 256;
											}
											actor.setAnim(sid);
										}
										scriptOffset++;
										break;
									case 23 :
									case 43 :
										if (endTime <= tick) {
											actor.addFlag((buffer[scriptOffset] & 255) + ((buffer[scriptOffset + 1] & 255) << 8) + ((buffer[scriptOffset + 2] & 255)
													<< 16) + ((buffer[scriptOffset + 3] & 255) << 24));
										}
										scriptOffset += 4;
										break;
									case 24 :
									case 44 :
										if (endTime <= tick) {
											actor.removeFlag((buffer[scriptOffset] & 255) + ((buffer[scriptOffset + 1] & 255) << 8) + ((buffer[scriptOffset + 2] & 255)
													<< 16) + ((buffer[scriptOffset + 3] & 255) << 24));
										}
										scriptOffset += 4;
										break;
									case 31 :
										if (endTime == tick) {
											int xPos = (short) ((buffer[scriptOffset] & 255) + ((buffer[scriptOffset + 1] & 255) << 8));
											scriptOffset += 2;
											int yPos = (short) ((buffer[scriptOffset] & 255) + ((buffer[scriptOffset + 1] & 255) << 8));
											scriptOffset += 2;
											GameCanvas.runCommand(xPos, yPos);
										} else {
											scriptOffset += 4;
										}
										break;
									case 32 :
										// Scene modes 0 to 5 reset the background, set scene state
										// 3 or 4, shake, or start transition 52 or 54.
										if (endTime == tick) {
											int sceneMode = (short) ((buffer[scriptOffset] & 255) + ((buffer[scriptOffset + 1] & 255) << 8));
											if (sceneMode == 0) {
												BackgroundScene.resetState();
												BackgroundScene.sceneState = 0;
											} else if (sceneMode == 1) {
												BackgroundScene.setSceneState(3);
											} else if (sceneMode == 2) {
												BackgroundScene.setSceneState(4);
											} else if (sceneMode == 3) {
												GameWorld.startShake(10, 10, true);
											} else if (sceneMode == 4) {
												BackgroundScene.startTransition(52, -1, -1);
											} else if (sceneMode == 5) {
												BackgroundScene.startTransition(54, -1, -1);
											}
										}
										scriptOffset += 2;
										break;
									case 34 :
									case 35 :
									case 36 : {
										int effectId = (buffer[scriptOffset] & 255) + ((buffer[scriptOffset + 1] & 255) << 8);
										scriptOffset += 2;
										linkedActor = SceneManager.findById(effectId);
									}
									case 37 :
									case 38 :
									case 39 :
										// Over commands 34 to 39 the argument count cycles 1, 2,
										// 3, and the first argument is the mode.
										int argCount = ((cmd) - 34) % 3 + 1;
										int mode = -1;
										if (argCount > 0) {
											mode = (buffer[scriptOffset] & 255) + ((buffer[scriptOffset + 1] & 255) << 8);
											scriptOffset += 2;
										}

										if (argCount >= 2) {
											scriptOffset += 2;
										}

										if (argCount >= 3) {
											scriptOffset += 2;
										}

										// After 34 to 36, the looked-up actor only absorbs this
										// command. Otherwise, on its tick, the two-argument form
										// sets letterbox 160, 35 or 0, or canvas mode 15.
										if (linkedActor != null) {
											linkedActor = null;
										} else if (endTime == tick) {
											switch (argCount) {
												case 1 :
													break;
												case 2 :
													switch (mode) {
														case 0 :
															GameCanvas.letterboxHeight = 160;
															break;
														case 1 :
															GameCanvas.letterboxHeight = 35;
															break;
														case 2 :
															GameCanvas.letterboxHeight = 0;
															break;
														case 3 :
															GameCanvas.setMode(15);
															break;
													}
											}

										}
										break;
								}
							}
							// firstCommandOnly stops after the first command, which is the path
							// startScript takes.
							if (!(firstCommandOnly)) {
								j++;
								continue j;
							}
							break;
						}
						// The offset advances only once tick reaches endTime, so a step is re-read
						// every tick until then.
						if (endTime == tick) {
							scriptOffsets[script][i] = scriptOffset;
						} else if (endTime < tick) {
							scriptOffsets[script][i] = scriptOffset;
						}

						if (scriptOffsets[script][i] < buffer.length - 2) {
							allEnded = false;
						} else if (type == 3) {
							SceneManager.removeSprite(actor);
						}
						// Eases by the remaining gap divided by the ticks left. From 0 toward 100
						// with endTime 10, tick 6 moves 100/5=20, and at endTime the divisor is 1,
						// so it lands exactly. Type 1 moves the camera; other types move the
						// actor's x and z.
						if (afterEndTime >= 0) {
							if (type == 1) {
								GameWorld.cameraX = GameWorld.cameraX + ((afterX - GameWorld.cameraX) / (afterEndTime - tick + 1));
								GameWorld.cameraY = GameWorld.cameraY + ((afterY - GameWorld.cameraY) / (afterEndTime - tick + 1));
							} else {
								actor.posX = actor.posX + ((afterX - actor.posX) / (afterEndTime - tick + 1));
								actor.posZ = actor.posZ + ((afterY - actor.posZ) / (afterEndTime - tick + 1));
								actor.isInView();
							}
						}
						break;
					}
				}
				// The finished script is marked -2, the letterbox cleared and the camera returned
				// to the ball's holder.
				if (allEnded) {
					GameWorld.cameraLocked = false;
					scriptStates[script] = -2;
					GameCanvas.letterboxHeight = 0;
					GameWorld.initCamera(SceneManager.ball.holder);
					// After a non-zero script, a chapter not yet cleared is marked and advanced.
					// Then a pending script, a pending scene load, the final transition, or
					// rewards for chapters whose stageTable column 3 is 4 or 5 take over. Each of
					// these skips the match handling below.
					if (script != 0) {
						if (!GameScene.chapterCleared[GameScene.chapterIndex]) {
							System.out.println(new StringBuffer("cin index done:").append(GameScene.chapterIndex).toString());
							GameScene.chapterCleared[GameScene.chapterIndex] = true;
							GameScene.chapterIndex++;
						}
						if (pendingScript >= 0) {
							startScript(pendingScript, false);
							pendingScript = -1;
							continue;
						}
						if (pendingSceneLoad) {
							BackgroundScene.startRandomTransition(15);
							pendingSceneLoad = false;
							continue;
						}
						if (GameScene.chapterIndex >= StageData.stageTable.length) {
							BackgroundScene.startRandomTransition(16);
							continue;
						}
						if ((StageData.stageTable[GameScene.chapterIndex - 1][3] == 4)
								|| (StageData.stageTable[GameScene.chapterIndex - 1][3] == 5)) {
							BackgroundScene.startRandomTransition(11);
							// Chapters 10, 12, 15, 25 and 27 also open a team and raise stepLimit;
							// the first two also show an overlay and a dialog.
							if ((GameScene.chapterIndex - 1) == 10) {
								GameCanvas.tutorialsCleared[0] = true;
								GameCanvas.startOverlay(1);
								GameCanvas.loadDialog(2, -1, 339, 344);
								GameCanvas.teamsOpen[3] = true;
								GameCanvas.stepLimit = 2;
							} else if ((GameScene.chapterIndex - 1) == 12) {
								GameCanvas.startOverlay(3);
								GameCanvas.loadDialog(2, -1, 353, 359);
								GameCanvas.teamsOpen[2] = true;
								GameCanvas.stepLimit = 3;
							} else if ((GameScene.chapterIndex - 1) == 15) {
								GameCanvas.teamsOpen[4] = true;
								GameCanvas.stepLimit = 4;
							} else if ((GameScene.chapterIndex - 1) == 25) {
								GameCanvas.teamsOpen[1] = true;
								GameCanvas.stepLimit = 5;
							} else if ((GameScene.chapterIndex - 1) == 27) {
								GameCanvas.teamsOpen[5] = true;
								GameCanvas.stepLimit = 6;
							}
							continue;
						}
					}
					// A SpritePair state of -1 or 7 ends the scene with transition 12, and -1 also
					// resets it to 0. Any other state switches the canvas to mode 8.
					if (SpritePair.state == -1) {
						GameCanvas.sceneEnded = true;
						SpritePair.setState(0);
						BackgroundScene.startRandomTransition(12);
					} else if (SpritePair.state == 7) {
						GameCanvas.sceneEnded = true;
						BackgroundScene.startRandomTransition(12);
					} else {
						GameCanvas.setMode(8);
					}
				}
			}
		}
	}

	private static int getArgLength(int cmd) {
		// Valid only for commands 100 to 104.
		return argLengths[(cmd) - 100];
	}
}
