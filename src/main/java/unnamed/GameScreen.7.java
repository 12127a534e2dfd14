package unnamed;

import com.ixtatec.wrc3d.WRC3D;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends BaseCanvas implements Runnable {

	private int screenWidth;
	private int screenHeight;
	int selection;
	int screenMode;

	private TextPainter font;
	private TextPainter largeFont;
	private static int margin;

	CompositingMode compositingMode;
	volatile int cameraX;
	int viewFlags;
	private int introStage;
	boolean cameraLocked;
	byte[] tileData;
	byte[] byteBuffer;
	byte[] cellLayer5;
	byte[] buffer;
	byte[] cellLayer7;
	int animFrames;
	int animationTick;
	public ScoreBoard board;

	private boolean scrollForward;
	private int scrollOffset;
	private int bestScoreSaved;
	private int languageIndex2;
	private String[] labels;
	private TreeNode menuIntro;
	private TreeNode menuRace;
	private TreeNode idlePhase;
	private TreeNode infoMenu;
	private TreeNode detailMenu;
	private TreeNode creditsMenu;
	private TreeNode confirmMenu;
	private TreeNode firstScreen;
	private TreeNode gridMenu;
	private TreeNode menuConfirm;
	private TreeNode menuGroup;
	private TreeNode mainGroup;
	private TreeNode currentMenu;
	private CarModel carModel;
	private String[] labels2;
	private int[] labelIndices;
	private byte inputMode;
	private boolean busy4;
	private boolean suspended;
	private int frameDelta2;
	private int idleTime;
	private int charPos;
	private char[] chars;
	private int lineCursor;
	private boolean isSpinning;
	private int spinOffset;
	private int lineCount2;
	private int spinTarget;

	private int gameState;
	private int dimColor;
	private int brightColor;
	private int introCounter;
	private int maxDelay;
	private int autoSaveTime;
	private boolean hasPendingLevel;
	private boolean alertShown;
	private int firstVisibleIndex;
	private boolean everyOther;
	private int needsRedraw2;
	private int scrollPos;
	private int messageScrollY;
	private String currentText;
	private int colorWhite;
	private int backgroundColor;
	public boolean busy;

	private static boolean logoShown;
	private static WRC3D midlet;
	
	private void renderFrame() {
		if(suspended) {
			setClipBounds(0, 0, screenWidth, screenHeight);
			fillRectColor(0, 0, screenWidth, screenHeight, 0x000000);
			font.drawWrapped(labels[104], 0, labels[104].length(), screenWidth - 40, screenWidth >> 1, screenHeight >> 1, 5, 0, -1, -1);
			drawCenteredItem(254, 0);
			return;
		}
		if(currentMenu.index == 6)
			if(checkDemoMode())
				return;

		boolean isPromoted = !checkGhostSave();
		setClipBounds(0, 0, screenWidth, screenHeight);
		fillRectColor(0, 0, screenWidth, screenHeight, 0x000000);
		if(currentMenu == menuIntro && isPromoted)
			return;
		if(gameState == 1) {
			fillRectColor(0, 0, screenWidth, screenHeight, 0x000000);
			drawTile(136, 0, 0);
			if(introCounter > 2)
				drawTitle((screenHeight - (screenHeight >> 3) - font.getLineHeight() + 2) + font.getLineHeight());
			introCounter++;
		} else {
			if(gameState != 3)
				return;
			if(screenMode == 4098 && inputMode != 1) {
				fillRectColor(0, 0, screenWidth, screenHeight, 0x000000);
				try {
					updateGuarded();
					String s;
					switch(languageIndex2) {
					case 0:
						s = "text_eng_credits.txt";
						break;

					case 1:
						s = "text_fre_credits.txt";
						break;

					case 2:
						s = "text_itl_credits.txt";
						break;

					case 3:
						s = "text_ger_credits.txt";
						break;

					case 4:
						s = "text_spn_credits.txt";
						break;

					default:
						s = "text_eng_credits.txt";
						break;
					}
					dimColor = backgroundColor;
					brightColor = colorWhite;
					System.gc();
					labels2 = new String[256];
					labelIndices = new int[256];
					lineCount2 = loadStrings(labels2, s, 256);
					// upper bits hold the alignment flags of a line, the low byte its wrapped line count
					int flags = 0;
					spinTarget = 1;
					for(int j = 0; j < lineCount2; j++) {
						if((flags & 0x500) == 1280)
							flags &= -1281;
						if(labels2[j].length() >= 2) {
							char c = labels2[j].charAt(0);
							if(c == '\\') {
								boolean flag = true;
								switch(labels2[j].charAt(1)) {
								case 'c':
									flags = 256;
									break;

								case 'h':
									flags = 1280;
									break;

								case 'l':
									flags &= -257;
									break;

								case 'a':
									labels2[j] = (new StringBuffer()).append("").append(((MIDlet) (midlet)).getAppProperty("MIDlet-Name")).toString();
									flag = false;
									break;

								case 'n':
									labels2[j] = (new StringBuffer()).append("v").append(((MIDlet) (midlet)).getAppProperty("MIDlet-Version")).toString();
									flag = false;
									break;

								case 'v':
									labels2[j] = (new StringBuffer()).append("").append(((MIDlet) (midlet)).getAppProperty("MIDlet-Vendor")).toString();
									flag = false;
									break;
								}
								if(flag)
									labels2[j] = labels2[j].substring(2);
							}
						}
						flags &= -256;
						int l;
						if((l = font.wrapLines(labels2[j], 0, labels2[j].length(), screenWidth - 8, screenWidth / 2, 0, 1, 0)) < 1)
							l = 1;
						spinTarget += l;
						flags |= l;
						labelIndices[j] = flags;
					}

					isSpinning = true;
					everyOther = false;
					inputMode = 1;
					spinOffset = 0;
					lineCursor = 0;
				}
				catch(Exception _ex) { }
			} else
			if(busy4) {
				drawMenu(screenHeight);
				int k;
				if(currentMenu != idlePhase && currentMenu != mainGroup) {
					k = 54 + (short)(super.metrics[347] & 0xffff);
					messageScrollY = ((screenHeight - 1) - 20 - k) / font.getLineHeight();
					needsRedraw2 = font.wrapLines(currentText, 0, currentText.length(), screenWidth - (margin * 2), margin, k + (short)(super.metrics[235] & 0xffff), 0, 0);
					font.drawWrapped(currentText, 0, currentText.length(), screenWidth - (margin * 2), margin, k + (short)(super.metrics[235] & 0xffff), 0, 0, scrollPos, (scrollPos + messageScrollY) - 1);
				} else {
					k = 1;
					messageScrollY = (screenHeight - 60 - 1) / font.getLineHeight() - 1;
					if(currentText == labels[12]) {
						super.text = "";
						String s1 = new String("");
						String s3 = new String("");
						s1 = (new StringBuffer()).append(s1).append(((MIDlet) (midlet)).getAppProperty("MIDlet-Name")).toString();
						s3 = (new StringBuffer()).append(s3).append(((MIDlet) (midlet)).getAppProperty("MIDlet-Version")).toString();
						showDialog(currentText, 2, s1, s3, null);
						font.drawWrapped(super.text, 0, super.text.length(), screenWidth - (margin * 2), screenWidth >> 1, 1 + (short)(super.metrics[235] & 0xffff), 1, 0, scrollPos, scrollPos + messageScrollY - 1);
					} else
					if(currentText == labels[131])
						font.drawWrapped(currentText, 0, currentText.length(), screenWidth - (margin * 2), margin, 1 + (short)(super.metrics[235] & 0xffff), 0, 0, scrollPos, (scrollPos + messageScrollY) - 1, 274);
					else
						font.drawWrapped(currentText, 0, currentText.length(), screenWidth - (margin * 2), margin, 1 + (short)(super.metrics[235] & 0xffff), 0, 0, scrollPos, (scrollPos + messageScrollY) - 1);
				}
				if(scrollPos + messageScrollY < needsRedraw2 && (super.keys >> 9 & 1) == 1)
					drawFooter(screenWidth >> 1, k + messageScrollY * font.getLineHeight() + 3);
				if(scrollPos > 0 && (super.keys >> 9 & 1) == 1)
					drawHeader(screenWidth >> 1, k);
				drawCenteredItem(262, 1);
				if(scrollPos + messageScrollY < needsRedraw2)
					drawCenteredItem(254, 0);
				if(currentMenu == mainGroup) {
					largeFont.setColor(255, 255, 255);
					drawMenuItem(33);
				} else
				if(currentMenu == idlePhase) {
					largeFont.setColor(255, 255, 255);
					int i1 = currentMenu.children[currentMenu.marked].posX;
					if(i1 == 108)
						i1 = 106;
					if(i1 == 107)
						i1 = 105;
					drawMenuItem(i1);
				}
			} else {
				if(currentMenu == null)
					return;
				setClipBounds(0, 0, screenWidth, screenHeight);
				drawMenu(screenHeight);
				if(inputMode != 4 && inputMode != 5)
					paintCurrentScreen();
				int itemFlags = currentMenu.children[currentMenu.marked].posY;
				setClipBounds(0, 0, screenWidth, screenHeight);
				if(currentMenu == creditsMenu) {
					drawCenteredItem(254, 0);
					if(charPos >= 0)
						drawCenteredItem(174, 1);
					else
					if(bestScoreSaved <= 0)
						drawCenteredItem(262, 1);
				} else
				if(currentMenu == menuRace && currentMenu.marked == 1)
					drawCenteredItem(262, 1);
				else
				if(inputMode == 4 || currentMenu == confirmMenu) {
					drawCenteredItem(254, 0);
					drawCenteredItem(166, 1);
				} else
				if(currentMenu.children[currentMenu.marked].posY != 0) {
					if(currentMenu.level != 25 && currentMenu.level != 24 && currentMenu.level != 20 && currentMenu.level != 21 && currentMenu.level != 22 && currentMenu != firstScreen && currentMenu != infoMenu && currentMenu != detailMenu && !busy4) {
						drawCenteredItem(254, 0);
						drawCenteredItem(262, 1);
					}
					if(currentMenu == mainGroup && !busy4)
						drawCenteredItem(258, 1);
					else
					if(currentMenu.level == 22) {
						if(!isIdle())
							drawCenteredItem(254, 0);
					} else
					if(currentMenu.level == 20) {
						if(!isIdle() || busy)
							if(introStage == 11 && currentMenu.level == 20)
								drawCenteredItem(254, 0);
							else
								drawCenteredItem(262, 1);
					} else
					if(currentMenu.level == 21) {
						if(!isIdle() || busy)
							drawCenteredItem(262, 1);
					} else
					if(currentMenu.level == 24) {
						if(!isIdle())
							drawCenteredItem(262, 1);
					} else
					if(currentMenu.level == 25 && !isIdle())
						drawCenteredItem(254, 0);
				} else
				if(currentMenu.level == 25 || currentMenu.level == 24 || currentMenu.level == 20 || currentMenu.level == 21 || currentMenu.level == 22) {
					if(!isIdle())
						drawCenteredItem(262, 1);
				} else
					drawCenteredItem(262, 1);
				boolean flag1 = false;
				boolean flag2 = false;
				boolean flag3 = true;
				if(currentMenu.level == 20 || currentMenu.level == 24 || currentMenu.level == 23 || currentMenu.level == 22 || currentMenu.level == 21)
					flag3 = true;
				else
				if(currentMenu.level == 25)
					flag3 = false;
				if(inputMode == 4 || currentMenu == creditsMenu || currentMenu == confirmMenu)
					flag3 = false;
				if(flag3) {
					largeFont.setColor(255, 255, 255);
					drawMenuItem(currentMenu.index);
				}
				int y = 31;
				int textX = screenWidth >> 1;
				if(currentMenu == menuGroup || currentMenu == gridMenu || currentMenu == menuConfirm) {
					int j1 = currentMenu.childCount;
					if(j1 > 5)
						j1 = 5;
					int j2 = 0;
					if(j1 > 1)
						j2 = (j1 << 8) / 512 * 3584 >> 8;
					y = (screenHeight >> 1) - 10 - j2;
				}
				if(currentMenu == creditsMenu && inputMode != 5) {
					int titleY = screenHeight - largeFont.getLineHeight() >> 1;
					drawTile(230, screenWidth - (short)(super.metrics[231] >> 16) - (short)(super.metrics[230] >> 16) >> 1, titleY - 32);
					int titleWidth = largeFont.measureWidth(labels[6], 0, labels[6].length());
					textX = (screenWidth - titleWidth) >> 1;
					largeFont.drawText(labels[6], 0, labels[6].length(), screenWidth >> 1, titleY, 1);
					y = titleY + (largeFont.getLineHeight() + 2);
					fillRectColor(0, y, screenWidth, 1, 0xffffff);
					fillRectColor(0, y + font.getLineHeight() + 6, screenWidth, 1, 0xffffff);
					y += 3;
					font.setRgb(brightColor);
					String name = (new String(chars)).trim();
					int k1 = name.length();
					font.setRgb(colorWhite);
					font.drawText(name, 0, name.length(), screenWidth >> 1, y, 1);
					if(idleTime > super.keys - 1000)
						k1--;
					if(k1 < 0)
						k1 = 0;
					if(k1 >= 7) // the cursor stays under the last character of a full-length name
						k1 = 7;
					int cursorOffset = font.measureWidth(name, 0, k1);
					if((super.keys >> 9 & 1) != 0) {
						fillRectColor((screenWidth + cursorOffset >> 1) - 1, y + font.getLineHeight(), 8, 1, 0xffffff);
					}
				}
				if(inputMode != 4 && (currentMenu == menuRace || currentMenu == firstScreen) || currentMenu == idlePhase || currentMenu == menuGroup || currentMenu == gridMenu || currentMenu == menuConfirm) {
					int visibleRows;
					if(currentMenu == menuConfirm)
						visibleRows = (screenHeight - 60 - 53) / 19;
					else
						visibleRows = (screenHeight - 60 - 53) / 16;
					firstVisibleIndex = 0;
					if(currentMenu.marked > visibleRows / 2)
						firstVisibleIndex = currentMenu.marked - visibleRows / 2;
					if(firstVisibleIndex > currentMenu.childCount - visibleRows)
						firstVisibleIndex = currentMenu.childCount - visibleRows;
					if(firstVisibleIndex > currentMenu.marked)
						firstVisibleIndex = currentMenu.marked;
					if(firstVisibleIndex < 0)
						firstVisibleIndex = 0;
					int count = currentMenu.childCount;
					int drawn = 0;
					int selectedY = 0;
					if(currentMenu == firstScreen || currentMenu == menuRace || currentMenu == idlePhase || currentMenu == menuConfirm)
						y = 59;
					if((super.keys >> 9 & 1) == 1 && (currentMenu == menuConfirm || currentMenu == idlePhase)) {
						short arrowWidth = (short)(super.metrics[235] >> 16);
						int arrowX = screenWidth - arrowWidth - 2;
						if(firstVisibleIndex != 0)
							drawHeader(arrowX, y + 2);
						if(firstVisibleIndex + visibleRows < currentMenu.childCount && count > 0)
							if(currentMenu == menuConfirm)
								drawFooter(arrowX, (y + (visibleRows - 1) * 19) + 2);
							else
								drawFooter(arrowX, (y + (visibleRows - 1 << 4)) + 2);
					}
					for(int i = firstVisibleIndex; i < count && drawn < visibleRows && i < count; i++) {
						if(!currentMenu.children[i].enabled)
							continue;
						int labelIndex = currentMenu.children[i].posX;
						if(currentMenu == menuConfirm)
							drawIcon(currentMenu.children[i].depth, 20, y);
						if(i != currentMenu.marked) {
							font.setRgb(dimColor);
							if(currentMenu == menuConfirm)
								font.drawText(labels[labelIndex], 0, labels[labelIndex].length(), 57, y, 0);
							else
								font.drawText(labels[labelIndex], 0, labels[labelIndex].length(), textX, y + 2, 1);
						} else {
							if(currentMenu == menuConfirm) {
								font.setRgb(brightColor);
								font.drawText(labels[labelIndex], 0, labels[labelIndex].length(), 57, y, 0);
							} else {
								largeFont.setRgb(brightColor);
								largeFont.drawText(labels[labelIndex], 0, labels[labelIndex].length(), textX, y, 1);
							}
							selectedY = y;
						}
						if(currentMenu == menuConfirm)
							y += 19;
						else
							y += 16;
						drawn++;
					}

					if(currentMenu == menuConfirm) {
						drawTile(148, 1, selectedY + 2);
						fillRectColor(0, (selectedY - 2) - 1, screenWidth, 1, 0xffffff);
						fillRectColor(0, (selectedY + 19) - 2, screenWidth, 1, 0xffffff);
					} else {
						fillRectColor(0, (selectedY - 2) + 1, screenWidth, 1, 0xffffff);
						fillRectColor(0, ((selectedY + 19) - 2) - 1, screenWidth, 1, 0xffffff);
					}
					if((itemFlags & 0x800) != 0) {
						String label = (new StringBuffer()).append(labels[287]).append(": ").toString();
						int labelLength = label.length();
						int labelWidth = largeFont.measureWidth(label, 0, labelLength);
						int valueX = (screenWidth + labelWidth) >> 1;
						String value = (new StringBuffer()).append("").append(super.tally).toString();
						largeFont.setRgb(colorWhite);
						int valueWidth = largeFont.measureWidth(value, 0, value.length());
						largeFont.drawText(value, 0, value.length(), valueX + (short)(super.metrics[239] >> 16), selectedY - 1, 0);
						if(super.tally > 0) {
							font.getLineHeight();
							if((super.keys >> 8 & 1) == 1)
								drawTile(242, valueX, selectedY + 3);
						}
						if(super.tally < 5 && (super.keys >> 8 & 1) == 1)
							drawTile(238, valueX + valueWidth + (short)(super.metrics[243] >> 16), selectedY + 3);
					}
				} else {
					int count = currentMenu.childCount;
					if(currentMenu.level == 20 || currentMenu.level == 24 || currentMenu.level == 25 || currentMenu.level == 22 || currentMenu.level == 21)
						count = 0;
					if(inputMode == 4 || currentMenu == creditsMenu || currentMenu == confirmMenu)
						count = 0;
					for(int i = firstVisibleIndex; i < count; i++) {
						if(!currentMenu.children[i].enabled && currentMenu != infoMenu && currentMenu != detailMenu) {
							if(i == currentMenu.marked)
								selectNext();
							continue;
						}
						if(i != currentMenu.marked)
							largeFont.setRgb(dimColor);
						else {
							int rowY = (screenHeight >> 1) + 8;
							fillRectColor(0, rowY, screenWidth, 1, 0xffffff);
							fillRectColor(0, rowY + font.getLineHeight() + 6, screenWidth, 1, 0xffffff);
							rowY += 3;
							largeFont.setRgb(brightColor);
							if(currentMenu == infoMenu || currentMenu == detailMenu) {
								int textWidth = largeFont.measureWidth(labels[currentMenu.children[i].posX], 0, labels[currentMenu.children[i].posX].length());
								int l6 = textWidth + (short)(super.metrics[185] >> 16);
								short i6 = (short)(super.metrics[267] >> 16);
								if(currentMenu.children[i].enabled) {
									largeFont.drawText(labels[currentMenu.children[i].posX], 0, labels[currentMenu.children[i].posX].length(), ((screenWidth - l6) >> 1) + (short)(super.metrics[185] >> 16), rowY, 0);
									drawIcon(currentMenu.marked, ((screenWidth - l6) >> 1) - 5, rowY - 1);
									drawCenteredItem(254, 0);
									drawCenteredItem(262, 1);
								} else {
									largeFont.drawText(labels[currentMenu.children[i].posX], 0, labels[currentMenu.children[i].posX].length(), (((screenWidth - l6) - i6) >> 1) + (short)(super.metrics[185] >> 16), rowY, 0);
									drawTile(266, (((screenWidth - l6) - i6) >> 1) + l6, rowY - 1);
									drawIcon(currentMenu.marked, (((screenWidth - l6) - i6) >> 1) - 5, rowY - 1);
									drawCenteredItem(262, 1);
								}
							} else {
								int textWidth;
								if((textWidth = largeFont.measureWidth(labels[currentMenu.children[i].posX], 0, labels[currentMenu.children[i].posX].length())) > screenWidth) {
									// labels wider than the screen scroll back and forth
									int scrollLimit = textWidth - (screenWidth - 30) >> 1 << 16;
									int scrolledX = (screenWidth >> 1) + (scrollOffset >> 16);
									largeFont.drawText(labels[currentMenu.children[i].posX], 0, labels[currentMenu.children[i].posX].length(), scrolledX, rowY, 1);
									int k2 = (30 * frameDelta2 << 16) / 1000;
									if(scrollForward) {
										scrollOffset += k2;
										if(scrollOffset > scrollLimit)
											scrollForward = !scrollForward;
									} else {
										scrollOffset -= k2;
										if(scrollOffset < -scrollLimit)
											scrollForward = !scrollForward;
									}
								} else {
									largeFont.drawText(labels[currentMenu.children[i].posX], 0, labels[currentMenu.children[i].posX].length(), screenWidth / 2, rowY, 1);
								}
							}
							if((super.keys >> 7 & 7) != 0 && inputMode != 4 && inputMode != 5 && inputMode != 6) {
								int j3 = (screenHeight >> 1) + 8 - (short)(super.metrics[149] & 0xffff) - 4;
								if(currentMenu != mainGroup)
									j3 = screenHeight / 3 + 2;
								drawTile(152, 2, j3);
								drawTile(148, (screenWidth - (short)(super.metrics[149] >> 16)) - 2, j3);
							}
						}
					}

				}
			}
		}
		if(inputMode == 4 || inputMode == 5 || inputMode == 6) {
			int top = (screenHeight >> 1) - 40;
			drawTile(230, screenWidth - (short)(super.metrics[231] >> 16) >> 1, top);
			int textY = top + ((short)(super.metrics[231] & 0xffff) + font.getLineHeight());
			font.drawWrapped(currentText, 0, currentText.length(), screenWidth - (margin * 2), screenWidth >> 1, textY, 1, 0, -1, -1);
			if(logoShown && currentText == labels[100]) {
				drawTile(356, (screenWidth - 16) >> 1, (screenHeight >> 1) + 35);
				inputMode = 0;
			}
		}
		drawMenuScene();
		if(hasPendingLevel && autoSaveTime < maxDelay) {
			drawTile(356, (screenWidth >> 1) - (short)(super.metrics[357] >> 16), (screenHeight >> 1) - (short)(super.metrics[357] & 0xffff));
			alertShown = true;
		}
	}
	

	private void drawSeparator(int y) {
		int h = largeFont.getLineHeight();
		drawTile(148, 5, y + (h >> 1) - ((short)(super.metrics[149] & 0xffff) >> 1));
		fillRectColor(0, y, screenWidth, 1, 0xffffff);
		fillRectColor(0, y + h, screenWidth, 1, 0xffffff);
	}

	private void drawIcon(int i, int x, int y) {
		switch(i) {
		case 0:
			drawTile(200, x, y);
			break;

		case 1:
			drawTile(196, x, y);
			break;

		case 2:
			drawTile(204, x, y);
			break;

		case 3:
			drawTile(212, x, y);
			break;

		case 4:
			drawTile(224, x, y);
			break;

		case 5:
			drawTile(192, x, y);
			break;

		case 6:
			drawTile(188, x, y);
			break;

		case 7:
			drawTile(184, x, y);
			break;

		default:
			drawTile(200, x, y);
			break;
		}
	}

	private void drawCreditsList() {
		int i = (screenWidth - 28) - 28;
		int j = 56;
		for(int k = 0; k < 5; k++) {
			String name = new String(board.scoreNames[k]);
			String s = new String("");
			String s1 = new String("");
			s1 = (new StringBuffer()).append(s1).append(board.scores[k]).toString();
			s = (new StringBuffer()).append(s).append(k + 1).toString();
			String s2 = ellipsize(name.trim(), 35, i, 0);
			String shown = s2;
			if(s2.length() <= 0) {
				shown = "-";
				s1 = "-";
			}
			fillRectColor(0, j, i, 14, (k & 1) == 0 ? 0x433F40 : 0);
			fillRectColor(i, j, (screenWidth - 1) - i, 14, (k & 1) == 0 ? 0x767374 : 0x454545);
			font.drawText(s, 0, s.length(), 25, j, 0);
			font.drawText(shown, 0, shown.length(), 35, j, 0);
			font.drawText(s1, 0, s1.length(), i + 28, j, 1);
			j += 14;
		}

	}

}
