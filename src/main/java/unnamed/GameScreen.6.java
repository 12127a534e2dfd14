package unnamed;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends BaseCanvas implements Runnable
{
  private int screenWidth;
  private int screenHeight;
  int checkpoint;
  int stateFlags;
  private TextPainter font;
  static final int[] speedSteps = {
    0, 20, 35, 50, 65, 80
  };

  CompositingMode compositingMode;

  boolean ready;
  boolean animating;
  private int lineCount;
  private int listOffset;
  private int visibleRows;
  byte[] byteBuffer;

  byte[] cellLayer5;

  byte[] cellLayer7;

  public ScoreProfile board;
  ModelDescriptor level;
  private int flags;
  private int lastCommand;
  private String[] labels;
  private TreeNode menuIntro;
  private TreeNode currentMenu;
  public volatile boolean busy2;
  public boolean canAdvance;
  public boolean busy;
  public int recordCount;
  public int difficultyLevel;
  private boolean busy5;
  private int frameState;

  public int[] recordIds;

  public long[] recordScores;

  public String[] nameBuffers;
  private String inputText;
  private String selectedText;
  private String message;

  private void paintCurrentScreen()
  {
    int centerY = this.screenHeight >> 1;
    int centerX = this.screenWidth >> 1;

    // give up waiting after 20 seconds
    if ((super.elapsedMillis - this.frameState > 20000 ? 1 : 0) == 1) {
      this.busy5 = true;
    } 

    if (this.currentMenu.level == 21) {
      if (this.busy) {
        GameScreen screen = this;
        int x = this.screenWidth - 56;
        int y = 56;
        int track = this.lastCommand;
        int line;
        for (line = 0; line < 5; line++) {
          String name = screen.ellipsize(new String(screen.board.holders[track][line]).trim(), 35, x, 0);
          String rank = new StringBuffer().append("").append(line + 1).toString();
          screen.formatTime(screen.board.times[track][line]);
          if (name.length() <= 0 || screen.board.times[track][line] == 59999999) {
            name = "-";
            screen.formatted = "-";
          } 
          screen.fillRectColor(0, y, x, 14, (line & 1) == 0 ? 4407104 : 0);
          screen.fillRectColor(x, y, screen.screenWidth - 1 - x, 14, (line & 1) == 0 ? 7762804 : 4539717);
          TextPainter textPainter;
          (textPainter = screen.font).drawText(rank, 0, rank.length(), 25, y, 0);
          textPainter.drawText(name, 0, name.length(), 35, y, 0);
          textPainter.drawText(screen.formatted, 0, screen.formatted.length(), x + 28, y, 1);
          y += 14;
        } 
      } else if (this.busy2) {
        int shown = 0;
        int x = this.screenWidth - 56;
        int y = 56;
        int highlightY = 0;
        if (this.recordCount > 0) {
          for (int row = 0; row < 5; row++) {
            String name = "";
            String rank = "";
            int highlighted = 0;
            if (this.currentMenu.level == 21) {
              if (row < this.recordCount && this.nameBuffers[row] != null) {
                name = ellipsize(this.nameBuffers[row], 35, x, 0);
                rank = new StringBuffer().append(rank).append(this.recordIds[row]).toString();
                if (this.difficultyLevel == this.recordIds[row]) {
                  highlighted = 1;
                }
              } else {
                fillRectColor(0, y, x, 14, (row & 1) == 0 ? 4407104 : 0);
                fillRectColor(x, y, this.screenWidth - 1 - x, 14, (row & 1) == 0 ? 7762804 : 4539717);
                String empty = "";
                String rowNumber = new StringBuffer().append(empty).append(row + 1).toString();
                TextPainter emptyPainter;
                (emptyPainter = this.font).drawText(rowNumber, 0, rowNumber.length(), 25, y, 0);
                emptyPainter.drawText("-", 0, "-".length(), 35, y, 0);
                emptyPainter.drawText("-", 0, "-".length(), x, y, 0);
                y += 14;

                continue;
              }
            }

            shown++;
            formatTime((int)this.recordScores[row]);
            fillRectColor(0, y, x, 14, (row & 1) == 0 ? 4407104 : 0);
            fillRectColor(x, y, this.screenWidth - 1 - x, 14, (row & 1) == 0 ? 7762804 : 4539717);
            TextPainter textPainter;
            (textPainter = this.font).drawText(rank, 0, rank.length(), 25, y, 0);
            textPainter.drawText(name, 0, name.length(), 35, y, 0);
            textPainter.drawText(super.formatted, 0, super.formatted.length(), x + 28, y, 1);

            if (highlighted != 0 && highlightY == 0) {
              highlightY = y;
            }

            y += 14;
          }

          if (highlightY != 0) {
            int lineHeight = this.font.getLineHeight();
            drawTile(148, 5, highlightY + (lineHeight >> 1) - ((short)(super.spriteSizes[149] & 65535) >> 1));
            fillRectColor(0, highlightY, this.screenWidth, 1, 16777215);
            fillRectColor(0, highlightY + lineHeight - 1, this.screenWidth, 1, 16777215);
          } 
        } 

        if (this.difficultyLevel == 0) {
          if (shown > 0) {
            this.font.drawWrapped(this.labels[96], 0, this.labels[96].length(), this.screenWidth - 16, this.screenWidth >> 1, y, 1, 0, -1, -1);
          }
        }
        else if (this.currentMenu.level == 20) {
          formatLabelNumber(this.labels[95], this.difficultyLevel);
          this.font.drawWrapped(super.formatted, 0, super.formatted.length(), this.screenWidth - 16, centerX, y, 1, 0, -1, -1);
        } 

        if (shown == 0) {
          this.font.drawWrapped(this.labels[312], 0, this.labels[312].length(), this.screenWidth - 16, centerX, centerY - 16, 1, 0, -1, -1);
        }
      } else if (this.busy5 || !this.canAdvance) {
        this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
      } else {
        this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
      } 
    }

    if (this.currentMenu.level == 22) {
      int textY = (this.screenHeight >> 1) - 15;

      int halfIconWidth = (short)(super.spriteSizes[231] >> 16) >> 1;
      short iconHeight = (short)(super.spriteSizes[231] & 65535);

      if (this.busy2) {
        drawTile(230, (this.screenWidth >> 1) - halfIconWidth, textY - iconHeight - 5);
        formatLabelText(this.labels[269], this.selectedText);
        this.font.drawWrapped(super.formatted, 0, super.formatted.length(), this.screenWidth - 16, this.screenWidth >> 1, textY, 1, 0, -1, -1);
      } else {
        drawTile(230, (this.screenWidth >> 1) - halfIconWidth, textY - iconHeight - 5);

        if (this.busy5) {
          this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
        } else {
          this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
        } 
      } 
    } 

    if (this.currentMenu.level == 25) {
      int textY = (this.screenHeight >> 2) + 16;

      if (this.busy2) {
        this.font.drawWrapped(this.message, 0, this.message.length(), this.screenWidth - 5, this.screenWidth / 2, textY, 1, 0, this.listOffset, this.listOffset + this.visibleRows);
        // blinking scroll markers when more text lies below or above
        if (this.listOffset + this.visibleRows + 1 < this.lineCount && (super.elapsedMillis >> 9 & 0x1) == 1) {
          drawFooter(this.screenWidth >> 1, textY + this.visibleRows * 17);
        }
        if (this.listOffset > 0 && (super.elapsedMillis >> 9 & 0x1) == 1) {
          drawHeader(this.screenWidth >> 1, textY - 4);
        }
      } else if (this.busy5) {
        this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
      } else {
        this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
      }
    }

    if (this.currentMenu.level == 24) {
      if (this.busy2) {
        int top = this.screenHeight >> 3;
        this.inputText = this.inputText.trim();

        if (this.inputText.length() > 0) {
          int lineTotal = this.font.wrapLines(this.labels[313], 0, this.labels[313].length(), this.screenWidth - 16, this.screenWidth >> 1, top + 16, 1, 0);
          lineTotal++;
          this.font.drawWrapped(this.labels[313], 0, this.labels[313].length(), this.screenWidth - 16, this.screenWidth >> 1, top + 16, 1, 0, -1, -1);

          String text = new StringBuffer().append("").append(this.inputText).toString();
          this.font.drawWrapped(text, 0, text.length(), this.screenWidth - 16, this.screenWidth >> 1, top + (lineTotal << 4), 1, 0, -1, -1);
        } else {
          this.font.drawWrapped(this.labels[257], 0, this.labels[257].length(), this.screenWidth - 16, this.screenWidth >> 1, centerY, 1, 0, -1, -1);
        } 
      } else if (this.busy5) {
        this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
      } else {
        this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
      } 
    }

    if (this.currentMenu.level == 20) {
      if (this.busy) {
        drawCreditsList();
      }
      else if (this.busy2) {
        int shown = 0;
        int x = this.screenWidth - 56;
        int y = 56;
        int highlightY = 0;

        if (this.recordCount > 0) {
          for (int row = 0; row < 5; row++) {
            String name = "";
            String rank = "";
            String score = "";
            int highlighted = 0;

            if (this.currentMenu.level == 20) {
              if (row < this.recordCount && this.nameBuffers[row] != null) {
                name = ellipsize(this.nameBuffers[row], 35, x, 0);
                rank = new StringBuffer().append(rank).append(this.recordIds[row]).toString();
                score = new StringBuffer().append(score).append(this.recordScores[row]).toString();
                if (this.difficultyLevel == this.recordIds[row]) {
                  highlighted = 1;
                }
              } else {
                fillRectColor(0, y, x, 14, (row & 1) == 0 ? 4407104 : 0);
                fillRectColor(x, y, this.screenWidth - 1 - x, 14, (row & 1) == 0 ? 7762804 : 4539717);
                String empty = "";
                String rowNumber = new StringBuffer().append(empty).append(row + 1).toString();
                TextPainter emptyPainter;
                (emptyPainter = this.font).drawText(rowNumber, 0, rowNumber.length(), 25, y, 0);
                emptyPainter.drawText("-", 0, "-".length(), 35, y, 0);
                emptyPainter.drawText("-", 0, "-".length(), x + 28, y, 1);
                y += 14;

                continue;
              }
            }

            shown++;

            fillRectColor(0, y, x, 14, (row & 1) == 0 ? 4407104 : 0);
            fillRectColor(x, y, this.screenWidth - 1 - x, 14, (row & 1) == 0 ? 7762804 : 4539717);
            TextPainter textPainter;
            (textPainter = this.font).drawText(rank, 0, rank.length(), 25, y, 0);
            textPainter.drawText(name, 0, name.length(), 35, y, 0);
            textPainter.drawText(score, 0, score.length(), x, y, 0);

            if (highlighted != 0 && highlightY == 0) {
              highlightY = y;
            }

            y += 14;
          }

          if (highlightY != 0) {
            int lineHeight = this.font.getLineHeight();
            drawTile(148, 5, highlightY + (lineHeight >> 1) - ((short)(super.spriteSizes[149] & 65535) >> 1));
            fillRectColor(0, highlightY, this.screenWidth, 1, 16777215);
            fillRectColor(0, highlightY + lineHeight - 1, this.screenWidth, 1, 16777215);
          } 
        } 

        if (this.difficultyLevel == 0) {
          if (shown > 0) {
            this.font.drawWrapped(this.labels[96], 0, this.labels[96].length(), this.screenWidth - 16, this.screenWidth >> 1, y, 1, 0, -1, -1);
          }
        }
        else if (this.currentMenu.level == 20) {
          formatLabelNumber(this.labels[95], this.difficultyLevel);
          this.font.drawWrapped(super.formatted, 0, super.formatted.length(), this.screenWidth - 16, centerX, y, 1, 0, -1, -1);
        } 

        if (shown == 0)
          this.font.drawWrapped(this.labels[312], 0, this.labels[312].length(), this.screenWidth - 16, centerX, centerY - 16, 1, 0, -1, -1); 
      } else if (this.busy5 || !this.canAdvance) {
        this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
      } else {
        this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
      } 
    }
  }

  private boolean checkGhostSave()
  {
    boolean missing = false;
    if (this.currentMenu == this.menuIntro) {
      // the per-level bit records that the ghost file was already looked up
      if ((1 << this.level.typeId & this.flags) > 0) {
        missing = (0x1000000 & this.flags) != 0;
      }
      else {
        int typeId = this.level.typeId;
        String name = new String("FFF_Ghost");
        name = new StringBuffer().append(name).append(typeId).toString();
        name = new StringBuffer().append(name).append(".sav").toString();

        boolean found = false;
        String[] recordArr;
        if ((recordArr = RecordStore.listRecordStores()) != null) {
          for (int index = 0; index < recordArr.length; index++) {
            if (recordArr[index].compareTo(name) == 0) {
              found = true;
              break;
            }
          }
        }
        missing = !found;
        if (missing) {
          this.flags |= 16777216;
        }
        this.flags |= 1 << this.level.typeId;
      }
    }

    return !missing;
  }
}
