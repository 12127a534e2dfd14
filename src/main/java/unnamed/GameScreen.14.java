package unnamed;
import java.util.Random;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.VertexArray;

public final class GameScreen extends DataReader implements Runnable {

	private int h;
	private int w;
	int clipY;
	int checkpoint;
	int max2;
	boolean active;
	boolean pending;
	int flags2;
	private TextPainter tp;
	private TextPainter tp2;
	private VertexArray[] vertTextures;
	private Appearance[] aTextures;
	private int[] myTexLengths;
	private short[] textureTransforms;
	private short[] linePoints;
	CompositingMode cm;
	CompositingMode cm2;
	/**
	 * 메세지의 전체 행
	 */
	private int lineCount;
	/**
	 * 메세지 중 첫번째로 보여질 라인
	 */
	private int listOffset;
	private int visibleRows;
	int cursorOffset;
	byte[] atCap;
	byte[] at2;
	byte[] at3;
	byte[] atDistSq;
	int firstCar;
	int y;
	int x;
	ModelDescriptor descriptor;
	int cachedIndex;
	int[] lastCheckpoint;
	int[] distance;
	int[] bestTime;
	int currentPosition;
	int currLineInResult;
	Car[] cars;
	private int carCount;
	private short[] windowState;
	private int[] sortKey;
	private short[] blinkState;
	private int[] windowTextures;
	private int[] frameCount;
	private int extraCount;
	private int entryCount;
	private int randomMode;
	int checkpointCount;
	private int animProgress;
	private int phase3;
	private String[] menuTexts;
	private String[] charT;
	private int lastKey;
	private char chars;
	private int repeatCount;
	private int messageMode;
	private String message;
	private boolean useCharTable;
	private Random random;
	private byte[] extraCounts;
	private byte[] entryCounts;

	/**
	 * 주어진 파일에서 항목 정보를 읽어 들인다. idFile이 -1이면 파일을 읽지 않는다.
	 */
	private void loadVertexData(int idFile) {
		carCount = 0;
		extraCount = 0;
		entryCount = 0;

		if (idFile != -1) {
			entryCount = this.readShort(openEntry(idFile));
			this.closeEntry(idFile);
		}

		// 읽을 항목이 없는 경우 처리
		if (entryCount == 0 && extraCount == 0) {
			windowState = null;
			sortKey = null;
			blinkState = null;
			return;
		}

		carCount = entryCount + extraCount;
		windowState = new short[carCount];
		sortKey = new int[carCount << 2];
		blinkState = new short[carCount];
		randomMode = random.nextInt() & 3;
		if (randomMode > 2) {
			randomMode = 2;
		}

		if (entryCount > 0) {
			int currentOffset = openEntry(idFile);

			this.readShort(currentOffset);
			int count = 0;
			char byte1, byte2, byte3, byte4;
			for (int i = 0; i < carCount; i++) {
				short tmp = this.readShort(currentOffset);
				windowState[count] = tmp;

				// 네 문자를 하위 바이트부터 쌓아 32비트 값을 만든다.
				byte1 = this.readChar(currentOffset);
				byte2 = this.readChar(currentOffset);
				byte3 = this.readChar(currentOffset);
				byte4 = this.readChar(currentOffset);
				int first = byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1;

				byte1 = this.readChar(currentOffset);
				byte2 = this.readChar(currentOffset);
				byte3 = this.readChar(currentOffset);
				byte4 = this.readChar(currentOffset);
				int second = byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1;

				byte1 = this.readChar(currentOffset);
				byte2 = this.readChar(currentOffset);
				byte3 = this.readChar(currentOffset);
				byte4 = this.readChar(currentOffset);
				int third = byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1;

				byte1 = this.readChar(currentOffset);
				byte2 = this.readChar(currentOffset);
				byte3 = this.readChar(currentOffset);
				byte4 = this.readChar(currentOffset);
				int fourth = byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1;

				// 두번째와 세번째 값은 자리를 바꿔 저장한다.
				sortKey[(count << 2)] = first;
				sortKey[(count << 2) + 1] = third;
				sortKey[(count << 2) + 2] = second;
				sortKey[(count << 2) + 3] = fourth;
				blinkState[count] = -1;
				count++;
			}
			carCount = count;

			entryCount = entryCounts[descriptor.variant];
			extraCount = extraCounts[descriptor.variant];
			this.readShort(currentOffset);
			this.closeEntry(idFile);
		}

		windowTextures = new int[1];
		for (int i = 0; i < 1; i++)
			windowTextures[i] = -1;
		this.frameCount = new int[this.carCount];
	}

	/**
	 * 로딩한 항목 정보를 메모리에서 해제한다.
	 */
	private void releaseBuffers() {
		carCount = 0;

		if (windowState != null) {
			windowState = null;
			windowState = null;
		}
		if (sortKey != null) {
			sortKey = null;
			sortKey = null;
		}
		if (blinkState != null) {
			blinkState = null;
			blinkState = null;
		}
		if (windowTextures != null) {
			windowTextures = null;
			windowTextures = null;
		}
		if (frameCount != null) {
			frameCount = null;
			frameCount = null;
		}
	}

	/**
	 * Key를 처리한다.
	 * @param keyState Key
	 */
	private void handleKey(int keyState) {
		if ((keyState == 3) || (keyState == 19)) {
			this.updateRaceState(true);
			return;
		} else if (((keyState == 4)
				|| (keyState == 20)
				|| (keyState == 21)
				|| (keyState == 22))) {
			this.updateRaceState(false);
			return;
		} else if (keyState == 10) {
			if (cars[0].isPlayer) {
				cars[0].yaw -= 8388608;
				cars[0].yaw &= 16777215;
				cars[0].yaw += 8388608;
				cars[0].isPlayer = false;
				this.flags2 |= 2;
			} else {
				cars[0].isPlayer = true;
				return;
			}
			return;
		} else {
			return;
		}
	}

	/**
	 * 현재 커서 위치를 초기화한다.
	 */
	final void resetCursor() {
		this.currLineInResult = 0;
		this.cursorOffset = 0;
	}


	/**
	 * 테이블을 초기화한다.
	 */
	final void resetTables() {
		for (int i = 0; i < checkpointCount * 6; i++) {
			this.bestTime[i] = -1;
		}
		for (int i = 0; i < checkpointCount; i++) {
			this.lastCheckpoint[i] = 0;
		}
		for (int i = 0; i < 6; i++) {
			this.distance[i] = -1;
		}
		this.cachedIndex = 0;
		this.currentPosition = 0;
	}

	/**
	 * 주어진 폭에 맞도록 문자열을 잘라 "..."을 붙인다.
	 */
	private String ellipsize(String string, int left, int right, int font) {
		int size = string.length();
		int length0 = 0;
		int length1 = 0;
		//Measure the string and "..." with the given font.
		switch (font) {
		case 0:
			length0 = tp.measureWidth(string, 0, size);
			length1 = tp.measureWidth("...", 0, 3);
			break;
		case 1:
			length0 = tp2.measureWidth(string, 0, size);
			length1 = tp2.measureWidth("...", 0, 3);
			break;
		case 2:
			length0 = tp2.measureWidth(string, 0, size);
			length1 = tp2.measureWidth("...", 0, 3);
			break;
		default:
			break;
		}
		String string0 = new String(string);
		/*
		 * If the string is wider than the given range, shorten it until it fits
		 * together with the appended "...".
		 */
		if (length0 > right - left) {
			while (length0 + length1 > right - left) {
				//Drop the last character and measure again.
				size = (string0 = string0.substring(0, size - 1)).length();

				switch (font) {
				case 0:
					length0 = tp.measureWidth(string, 0, size);
					continue;
				case 1:
					length0 = tp2.measureWidth(string, 0, size);
					continue;
				case 2:
					length0 = tp2.measureWidth(string, 0, size);
					continue;
				default:
					continue;
				}
			}

			String string1 = new StringBuffer().append(string0).append("...").toString();
			return string1;
		}
		return string0;
	}

	final int slotX(int dwPosition) {
		int y = 0;
		int x = 0;
		if (dwPosition == 7) {
			y = this.currentPosition / 3;
			x = this.currentPosition % 3;
		} else {
			y = this.currLineInResult / 3;
			x = this.currLineInResult % 3;
		}

		int column = y;
		if (x >= 3) {
			column++;
		}

		switch (column) {
		case 1: return 60;
		case 2: return 110;
		case 3: return 160;
		}
		return 0;
	}

	final int slotY(int dwPosition) {
		int y = 0;
		int x = 0;
		if (dwPosition == 7) {
			y = this.currentPosition / 2;
			x = this.currentPosition % 3;
		} else {
			y = this.currLineInResult / 3;
			x = this.currLineInResult % 3;
		}

		int column = y;
		if (x >= 2) {
			column++;
		}

		switch (column) {
		case 1: return 1;
		case 2: return 2;
		case 3: return 3;
		}
		return 0;
	}

	final int slotOffset(int dwPosition) {
		int y = 0;
		int x = 0;
		if (dwPosition == 7) {
			y = this.currentPosition % 3;
			x = this.currentPosition;
		} else {
			y = this.currLineInResult % 3;
			x = this.currLineInResult / 3;
		}

		int column = x;
		if (y >= 1) {
			column++;
		}

		switch (column) {
		case 1: return 7;
		case 2: return 14;
		case 3: return  21;
		}
		return 0;
	}

	/**
	 * 주어진 메뉴 아이템을 그린다.
	 * @param number 메뉴 아이템 번호
	 */
	private void drawMenuItem(int number) {
		int height = tp.lineHeight() + 2;

		// 두 줄 이내로 들어가고 폭이 시작 위치와 다를 때까지 시작 위치를 옮긴다.
		int p = 20;
		while ((this.tp2.wrapLines(
				this.menuTexts[number], 0, this.menuTexts[number].length(),
				p, w - p - 10, h - height - 25, 4, 0) > 2)
				|| (this.tp2.measureWrapWidth(
						this.menuTexts[number], 0, this.menuTexts[number].length(),
						p, w - p - 10, h - height - 25, 4, 0) == p)) {
			p++;
		}

		this.tp2.drawWrapped(
				this.menuTexts[number], 0, this.menuTexts[number].length(),
				p, w - p - 10, h - height - 25, 4, 0, -1, -1);
	}

	/**
	 * 주어진 라벨을 그린다.
	 * @param label 라벨 문자열
	 * @param x X
	 * @param y Y
	 */
	private void drawLabel(String label, int x, int y) {
		int width = this.tp2.measureWrapWidth(
				label, 0, label.length(), w, x, y, 1, 0) + 2;
		int height = this.tp2.getWrapHeight(
				label, 0, label.length(), w, 0) + 2;

		y += 4;
		this.fillRectColor(x - (width >> 1) - 2, y - 4,
				width + 4, height + 4, 13158600);
		this.fillRectColor(x - (width >> 1), y - 2,
				width, height, 0);
		this.tp2.drawWrapped(
				label, 0, label.length(), w, x, y, 1, 0, -1, -1);
	}

	/**
	 * 메세지를 설정한다.
	 * @param message 메세지
	 * @param bAlert ALERT Flag
	 */
	public final void setMessage(String message, boolean bAlert) {
		this.message=message;
		if(bAlert)
		{
			this.messageMode=3;
		}
		else
		{
			if (this.message != null) {
				this.lineCount = this.tp.wrapLines(
						this.message, 0, this.message.length(),
						w - 5, w / 2, (this.h >> 1) - 32, 1, 0);
				this.listOffset = 0;
				this.visibleRows = 3;
			}
			this.messageMode=2;
		}
	}

	private void nextChar(int keyState) {
		if (this.repeatCount < this.charT[keyState].length()) {
			if (this.useCharTable) {
				this.chars = this.charT[keyState].charAt(this.repeatCount++);
			} else {
				this.chars = (char) keyState;
			}
		}
		if (this.repeatCount == this.charT[keyState].length()) {
			if (this.repeatCount == 1) {
				this.lastKey = -1;
			}
			this.repeatCount = 0;
		}
	}

	/**
	 * 상태 값을 초기화하고 단계를 하나 올린다.
	 */
	private void resetState() {
		super.counter = 0;
		this.animProgress = 0;
		this.phase3++;
	}

	/**
	 * 텍스쳐용으로 할당한 메모리를 해제한다.
	 */
	private void releaseTextures() {
		if (this.vertTextures != null) {
			for (int i = 0; i < vertTextures.length; i++) {
				vertTextures[i] = null;
			}
			vertTextures = null;
		}
		if (this.aTextures != null) {
			for (int i = 0; i < aTextures.length; i++) {
				aTextures[i] = null;
			}
			aTextures = null;
		}
		if (this.myTexLengths != null) {
			myTexLengths = null;
		}
		this.textureTransforms = null;
		this.linePoints = null;
	}
}
