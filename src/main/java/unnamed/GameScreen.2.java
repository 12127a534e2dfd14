package unnamed;

import com.ixtatec.wrc3d.WRC3D;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.PolygonMode;

public final class GameScreen extends BaseCanvas implements Runnable {
	private int screenWidth;
	private int screenHeight;
	int checkpoint;
	private boolean hasCatalogUrl;

	private TextPainter font;

	static final int[] speedSteps = { 0, 20, 35, 50, 65, 80 };
	
	PolygonMode polygonMode2; 
	CompositingMode compositingMode;
	CompositingMode alphaMode;

	public Graphics3D graphics3D;		
	float[] matrix;
	boolean ready;
	int baseTime;

	private int lineCount;
	private int listOffset;
	private int visibleRows;
	
	public ScoreProfile board; 
	ModelDescriptor level;
	
	private int[] keyCodes;

	int levelCount;
	private String[] labels;
	private Placement[]  optionItems;
	private SceneNode 	 menuIntro;
	private Placement[]  leftItems;
	private SceneNode 	 leftGroup;
	private Placement[]  rightItems;
	private SceneNode 	 menuLevels;
	private Placement[]  toggleItems;
	private SceneNode 	 menuRace;
	private Placement[]  speedItems;
	private SceneNode 	 idlePhase;
	private Placement[]  keyItems;
	private SceneNode 	 infoMenu;
	private Placement[]  keyAltItems;
	private SceneNode 	 detailMenu;	
	private Placement[]  trackItems;
	private SceneNode 	 creditsMenu;
	private Placement[]  fontItems;
	private SceneNode 	 confirmMenu;
	private Placement[]  sideItems;
	private SceneNode 	 firstScreen;
	private Placement[]  shiftItems;
	private SceneNode 	 gridMenu;
	private Placement[]  lockItems;
	private SceneNode 	 lockGroup;
	private Placement[]  gearItems;
	private SceneNode 	 gearGroup;
	private Placement[]  stepItems;
	private SceneNode 	 stepGroup;
	private Placement[]  rootItems;
	private SceneNode 	 rootGroup;
	private Placement[]  hudItems;
	private SceneNode 	 hudGroup;
	private Placement[]  subItems;
	private SceneNode 	 menuConfirm;
	private Placement[]  effectItems;
	private SceneNode 	 effectGroup;
	private Placement[]  menuItems;
	private SceneNode 	 menuGroup;
	private Placement[]  mainItems;
	private SceneNode 	 mainGroup;

	private SceneNode 	 currentMenu;

	private boolean needsRedraw2;
	private boolean exiting;
	public volatile int  phase2;
	public volatile boolean busy2;
	public volatile int requestTarget;
	public boolean canSend;
	public boolean canAdvance;
	public int  retryCount;
	public boolean busy;
	public boolean attractMode; 
	public boolean hasName;	
	public int recordCount;
	
	private boolean connecting;
	private boolean busy5;	
	private int frameState; 
	private int errorCode;
	private int errorSub;
	private boolean actionPending;
			
	public String[] entries;
	public String[] nameBuffers;
	public String playerName;
	public String password;
		
	private static int difficulty; 
	private static String variantNameOne, variantNameTwo, variantNameThree;
	
	private String selectedText; 
	private String message;
				
	private static WRC3D midlet;	
		
	// Rebuilds all menu trees; the layout depends on the current variant and state flags.
	private void buildMenus() {				
		clearMenus();
		
		this.rootItems = new Placement[1];
		this.rootItems[0] = new Placement(28, -2147483648, 1, null);
		this.rootGroup = new SceneNode(28, this.rootItems, 1, 21);

		this.subItems = new Placement[8];
		this.subItems[0] = new Placement(179, -2147483644, 0, this.rootGroup);
		this.subItems[1] = new Placement(181, -2147483644, 1, this.rootGroup);
		this.subItems[2] = new Placement(182, -2147483644, 2, this.rootGroup);
		this.subItems[3] = new Placement(186, -2147483644, 3, this.rootGroup);
		this.subItems[4] = new Placement(187, -2147483644, 4, this.rootGroup);
		this.subItems[5] = new Placement(189, -2147483644, 5, this.rootGroup);
		this.subItems[6] = new Placement(190, -2147483644, 6, this.rootGroup);
		this.subItems[7] = new Placement(194, -2147483644, 7, this.rootGroup);
		this.menuConfirm = new SceneNode(146, this.subItems, 8, 10);

		this.effectItems = new Placement[1];
		this.effectItems[0] = new Placement(342, 268435456, 1, null); 
		this.effectGroup = new SceneNode(342, this.effectItems, 1, 20);
		
		this.hudItems = new Placement[1];
		this.hudItems[0] = new Placement(28, 268435456, 1, null);
		this.hudGroup = new SceneNode(28, this.hudItems, 1, 21);
		
		this.stepItems = new Placement[1];
		this.stepItems[0] = new Placement(28, 33554432, 0, null);
		this.stepGroup = new SceneNode(82, this.stepItems, 1, 22);
		
		this.gearItems = new Placement[1];
		this.gearItems[0] = new Placement(28, 134217728, 1, null);
		this.gearGroup = new SceneNode(28, this.gearItems, 1, 25);
				
		this.shiftItems = new Placement[10];
		if (difficulty == 1) {
			shiftItems[0] = new Placement(270, 67108868, 5, this.stepGroup);
			shiftItems[1] = new Placement(271, 67108868, 4, this.stepGroup);
			shiftItems[2] = new Placement(272, 67108868, 3, this.stepGroup);
			shiftItems[3] = new Placement(273, 67108868, 2, this.stepGroup);
			shiftItems[4] = new Placement(274, 67108868, 1, this.stepGroup);			
			this.gridMenu = new SceneNode(82, this.shiftItems, 5, 0);
		} else if (difficulty == 2) {
			shiftItems[0] = new Placement(57, 67108868, 10, this.stepGroup);
			shiftItems[1] = new Placement(58, 67108868, 9, this.stepGroup);
			shiftItems[2] = new Placement(59, 67108868, 8, this.stepGroup);
			shiftItems[3] = new Placement(60, 67108868, 7, this.stepGroup);
			shiftItems[4] = new Placement(61, 67108868, 6, this.stepGroup);
			shiftItems[5] = new Placement(62, 67108868, 5, this.stepGroup);
			shiftItems[6] = new Placement(63, 67108868, 4, this.stepGroup);
			shiftItems[7] = new Placement(64, 67108868, 3, this.stepGroup);
			shiftItems[8] = new Placement(65, 67108868, 2, this.stepGroup);
			shiftItems[9] = new Placement(66, 67108868, 1, this.stepGroup);
			this.gridMenu = new SceneNode(81, this.shiftItems, 10, 0);
		} else if (difficulty == 3) {
			shiftItems[0] = new Placement(259, 67108868, 10, this.stepGroup);
			shiftItems[1] = new Placement(260, 67108868, 9, this.stepGroup);
			shiftItems[2] = new Placement(261, 67108868, 8, this.stepGroup);
			shiftItems[3] = new Placement(262, 67108868, 7, this.stepGroup);
			shiftItems[4] = new Placement(263, 67108868, 6, this.stepGroup);
			shiftItems[5] = new Placement(264, 67108868, 5, this.stepGroup);
			shiftItems[6] = new Placement(265, 67108868, 4, this.stepGroup);
			shiftItems[7] = new Placement(266, 67108868, 3, this.stepGroup);
			shiftItems[8] = new Placement(267, 67108868, 2, this.stepGroup);
			shiftItems[9] = new Placement(268, 67108868, 1, this.stepGroup);			
			this.gridMenu = new SceneNode(81, this.shiftItems, 10, 0);
		}
		
		this.menuItems = new Placement[5];
		if(!busy) {			
			if(difficulty == 2){
				this.lockItems = new Placement[1];
	            this.lockItems[0] = new Placement(28, 0, 81, null);
	            this.lockGroup = new SceneNode(50, this.lockItems, 1, 24);
	            this.menuItems[4] = new Placement(147, 4, 0, this.menuConfirm);
	            this.menuItems[3] = new Placement(311, 268435460, 0, this.effectGroup);
	            this.menuItems[2] = new Placement(48, 1073741824, 0, null);
	            this.menuItems[1] = new Placement(256, 536870916, 0, this.lockGroup);
	            this.menuItems[0] = new Placement(81, 4, 0, this.gridMenu);			
			} else if(difficulty == 3){
				this.lockItems = new Placement[1];
	            this.lockItems[0] = new Placement(28, 0, 28, null);
	            this.lockGroup = new SceneNode(50, this.lockItems, 1, 24);
	            this.menuItems[1] = new Placement(147, 4, 0, this.menuConfirm);
	            this.menuItems[0] = new Placement(311, 268435460, 0, this.effectGroup);
	            this.menuItems[2] = new Placement(81, 4, 0, this.gridMenu);
	            this.menuItems[3] = new Placement(256, 536870916, 0, this.lockGroup);
	        } else if(difficulty == 1) {
	            this.menuItems[1] = new Placement(147, 4, 0, this.menuConfirm);
	            this.menuItems[0] = new Placement(89, 268435460, 0, this.effectGroup);
	            this.menuItems[2] = new Placement(82, 4, 0, this.gridMenu);
	        }
			
			if(difficulty == 2){
	            this.menuGroup = new SceneNode(47, this.menuItems, 5, 0);
	        } else if(difficulty == 1) {
	            this.menuGroup = new SceneNode(74, this.menuItems, 3, 0);
	        } else if(difficulty == 3) {
                this.menuGroup = new SceneNode(67, this.menuItems, 4, 0);          
	        }			
		} else if (!attractMode) {
            this.menuItems[1] = new Placement(147, 4, 0, this.menuConfirm);
            this.menuItems[0] = new Placement(311, 268435460, 0, this.effectGroup);
            this.menuGroup = new SceneNode(342, this.menuItems, 2, 0);
        }
		
		this.optionItems = new Placement[2];
		this.optionItems[0] = new Placement(115, 136, 0, null);
		this.optionItems[1] = new Placement(116, 136, 1, null);
		this.menuIntro = new SceneNode(350, this.optionItems, 2, 9);

		this.keyItems = new Placement[levelCount];
		for (int i = 0; i < levelCount; i++) {
			this.keyItems[i] = new Placement(keyCodes[i], 32776, i, null);			
		}

	    this.infoMenu = new SceneNode(153, this.keyItems, levelCount, 8);		
	    this.keyAltItems = new Placement[levelCount];
		for (int i = 0; i < levelCount; i++) {
			this.keyAltItems[i] = new Placement(keyCodes[i], 2097156, i, this.menuIntro);	
		}
		
		this.detailMenu = new SceneNode(153, this.keyAltItems, levelCount, 8);		
		this.leftItems = new Placement[6];
		
		this.leftItems[0] = new Placement(231, 16388, 0, this.infoMenu);
		this.leftItems[1] = new Placement(232, 16388, 1, this.infoMenu);
		this.leftItems[2] = new Placement(233, 16388, 2, this.infoMenu);
		this.leftItems[3] = new Placement(234, 16388, 3, this.infoMenu);
		this.leftItems[4] = new Placement(235, 16388, 4, this.infoMenu);
		this.leftItems[5] = new Placement(236, 16388, 5, this.infoMenu);
		
		this.leftGroup = new SceneNode(152, this.leftItems, 6, 7);		
		this.rightItems = new Placement[6];
		
		this.rightItems[0] = new Placement(231, 36, 0, this.detailMenu);
		this.rightItems[1] = new Placement(232, 36, 1, this.detailMenu);
		this.rightItems[2] = new Placement(233, 36, 2, this.detailMenu);
		this.rightItems[3] = new Placement(234, 36, 3, this.detailMenu);
		this.rightItems[4] = new Placement(235, 36, 4, this.detailMenu);
		this.rightItems[5] = new Placement(236, 36, 5, this.detailMenu);
		
		this.menuLevels = new SceneNode(152, this.rightItems, 6, 7);
			
		this.trackItems = new Placement[1];
		this.trackItems[0] = new Placement(6, 524292, 0, menuLevels);
		this.creditsMenu = new SceneNode(6, this.trackItems, 1, 0);
		
		this.fontItems = new Placement[2];
		this.fontItems[0] = new Placement(16, 1048580, 0, this.creditsMenu);
		this.fontItems[1] = new Placement(17, 6, 0, null);
		this.confirmMenu = new SceneNode(144, this.fontItems, 2, 0);		
		
		this.toggleItems = new Placement[3];
		this.toggleItems[0] = new Placement(11, 4096, 0, null);
		this.toggleItems[1] = new Placement(287, 2048, 0, null);
		this.toggleItems[2] = new Placement(323, 8192, 0, null);
		this.menuRace = new SceneNode(35, this.toggleItems, 3, 0);
				
		this.speedItems = new Placement[2];
		this.speedItems[0] = new Placement(108, 1024, 0, null);
		this.speedItems[1] = new Placement(107, 1024, 1, null);
		this.idlePhase = new SceneNode(27, this.speedItems, 2, 0);
	 				
		int itemCount = 9;
		if (hasCatalogUrl) {
			itemCount++;
		}
		
		this.mainItems = new Placement[itemCount];
		int next = 0;
		
		this.mainItems[next++] = new Placement(140, 2097156, 0, detailMenu);
		this.mainItems[next++] = new Placement(141, 20, 0, confirmMenu);
		this.mainItems[next++] = new Placement(141, 524292, 0, creditsMenu);
		this.mainItems[next++] = new Placement(143, 16388, 0, leftGroup);
		
		if (!busy) {
			if (difficulty == 2) {
				this.mainItems[next++] = new Placement(47, 4, 0, menuGroup);
			} else if (difficulty == 1) {
				this.mainItems[next++] = new Placement(75, 4, 0, menuGroup);
			} else if (difficulty == 3) {
				this.mainItems[next++] = new Placement(67, 4, 0, menuGroup);
			}													
		}
		
		this.mainItems[next++] = new Placement(36, 4, 0, menuRace);
		if (hasCatalogUrl) {
			this.mainItems[next++] = new Placement(38, 4194304, 0, null);
		}
				
		if (!attractMode) {
			this.mainItems[next++] = new Placement(89, 4, 0, menuGroup);
		}
		
		this.mainItems[next++] = new Placement(28, 4, 0, idlePhase);
		this.mainItems[next++] = new Placement(34, 1024, 0, null);
		this.mainItems[next++] = new Placement(30, 1, 0, null);
		
		this.mainGroup = new SceneNode(7, this.mainItems, next, 0);
	    this.currentMenu = this.mainGroup;
	    this.needsRedraw2 = false;
	    this.exiting = false;
		this.sideItems = new Placement[5];
		this.sideItems[0] = new Placement(99, 2, 0, null);
		this.sideItems[1] = new Placement(103, 65536, 0, null);
		this.sideItems[2] = new Placement(287, 2048, 0, null);
		this.sideItems[3] = new Placement(28, 4, 0, idlePhase);
		this.sideItems[4] = new Placement(101, 262144, 0, null);
		this.firstScreen = new SceneNode(104, this.sideItems, 5, 0);		  		
	}
	
	// Releases the item arrays of the previous menu trees before they are rebuilt.
	private void clearMenus() {
	    if (mainItems != null && this.mainGroup != null) {
	      for (int i = 0; i < this.mainGroup.count; i++) {
	        this.mainItems[i] = null;
	      }
	    }
	    this.mainGroup = null;
	    if (rootItems != null && this.rootGroup != null) {
	      for (int i = 0; i < this.rootGroup.count; i++) {
	        this.rootItems[i] = null;
	      }
	    }
	    this.rootGroup = null;
	    if (subItems != null && this.menuConfirm != null) {
	      for (int i = 0; i < this.menuConfirm.count; i++) {
	        this.subItems[i] = null;
	      }
	    }
	    this.menuConfirm = null;
	    if (effectItems != null && this.effectGroup != null) {
	      for (int i = 0; i < this.effectGroup.count; i++) {
	        this.effectItems[i] = null;
	      }
	    }
	    this.effectGroup = null;
	    if (hudItems != null && this.hudGroup != null) {
	      for (int i = 0; i < this.hudGroup.count; i++) {
	        this.hudItems[i] = null;
	      }
	    }
	    this.hudGroup = null;
	    if (menuItems != null && this.menuGroup != null) {
	      for (int i = 0; i < this.menuGroup.count; i++) {
	        this.menuItems[i] = null;
	      }
	    }
	    this.menuGroup = null;
	    if (optionItems != null && this.menuIntro != null) {
	      for (int i = 0; i < this.menuIntro.count; i++) {
	        this.optionItems[i] = null;
	      }
	    }
	    this.menuIntro = null;
	    if (keyItems != null && this.infoMenu != null) {
	      for (int i = 0; i < this.infoMenu.count; i++) {
	        this.keyItems[i] = null;
	      }
	    }
	    this.infoMenu = null;
	    if (keyAltItems != null && this.detailMenu != null) {
	      for (int i = 0; i < this.detailMenu.count; i++) {
	        this.keyAltItems[i] = null;
	      }
	    }
	    this.detailMenu = null;
	    if (leftItems != null && this.leftGroup != null) {
	      for (int i = 0; i < this.leftGroup.count; i++) {
	        this.leftItems[i] = null;
	      }
	    }
	    this.leftGroup = null;
	    if (rightItems != null && this.menuLevels != null) {
	      for (int i = 0; i < this.menuLevels.count; i++) {
	        this.rightItems[i] = null;
	      }
	    }
	    this.menuLevels = null;
	    if (trackItems != null && this.creditsMenu != null) {
	      for (int i = 0; i < this.creditsMenu.count; i++) {
	        this.trackItems[i] = null;
	      }
	    }
	    this.creditsMenu = null;
	    if (fontItems != null && this.confirmMenu != null) {
	      for (int i = 0; i < this.confirmMenu.count; i++) {
	        this.fontItems[i] = null;
	      }
	    }
	    this.confirmMenu = null;
	    if (toggleItems != null && this.menuRace != null) {
	      for (int i = 0; i < this.menuRace.count; i++) {
	        this.toggleItems[i] = null;
	      }
	    }
	    this.menuRace = null;
	    if (speedItems != null && this.idlePhase != null) {
	      for (int i = 0; i < this.idlePhase.count; i++) {
	        this.speedItems[i] = null;
	      }
	    }
	    this.idlePhase = null;
	    if (sideItems != null && this.firstScreen != null) {
	      for (int i = 0; i < this.firstScreen.count; i++) {
	        this.sideItems[i] = null;
	      }
	    }
	    this.firstScreen = null;
	    if (stepItems != null && this.stepGroup != null) {
	      for (int i = 0; i < this.stepGroup.count; i++) {
	        this.stepItems[i] = null;
	      }
	    }
	    this.stepGroup = null;
	    if (gearItems != null && this.gearGroup != null) {
	      for (int i = 0; i < this.gearGroup.count; i++) {
	        this.gearItems[i] = null;
	      }
	    }
	    this.gearGroup = null;
	    if (shiftItems != null && this.gridMenu != null) {
	      for (int i = 0; i < this.gridMenu.count; i++) {
	        this.shiftItems[i] = null;
	      }
	    }
	    this.gridMenu = null;
	    if (lockItems != null && this.lockGroup != null) {
	      for (int i = 0; i < this.lockGroup.count; i++) {
	        this.lockItems[i] = null;
	      }
	    }
	    this.lockGroup = null;
	}
  
	public final void initNames() {
		this.entries[0] = new String("rally0");
		this.entries[1] = new String("rally1");
		this.entries[2] = new String("rally2");
		this.entries[3] = new String("rally3");
		this.entries[4] = new String("rally4");
		this.entries[5] = new String("rally5");
		this.entries[6] = new String("rally6");
		this.entries[7] = new String("rally7");
		this.entries[8] = new String("rally8");
		this.entries[9] = new String("rally9");
		this.entries[10] = new String("rally10");
		this.entries[11] = new String("rally11");
		this.entries[12] = new String("rally12");
		this.entries[13] = new String("rally13");
		this.entries[14] = new String("rally14");
		this.entries[15] = new String("rally15"); 
	}
	
	private void applyLocale(int index) {
		String code = new String("");		
		switch (index) {
		case 0:
			code = "en";
			break;
		case 1:
			code = "fr";
			break;
		case 2:
			code = "it";
			break;
		case 3:
			code = "de";
			break;
		case 4:
			code = "es";
			break;
		default:
			code = "en";
		}		
		
		ServerLink.init(GameScreen.midlet, code);
	}
	
	public final void setVariant(String variant) {
		if (variant != null) {
			if (variant.equals(variantNameTwo)) 	{
				difficulty = 2; 
			}
			else if (variant.equals(variantNameThree)) {
				difficulty = 3;
			}
			else if (variant.equals(variantNameOne)) {
				difficulty = 1;
			} else {
				difficulty = -99;
			}
		}
	}

	private boolean startLoad(String name, String pass) {	
		if (busy) {
			return false;
		}
		
		if (hasName) {			
			return true;
		} else if (difficulty == 2 || difficulty == 3) {	
			if (pass == null) {
				return false;
			}
			password = new String(pass);
		}
				
		playerName = new String(name);
				
		try {
	        Thread th;   				
	        phase2 = 0;
			(th = new Thread(GameScreen.midlet)).start();
			return true;
		} catch (Exception exc) {			
			return false;
		}		
	}
	
	private void shutdown() {
		hasName = false;
		busy = true;
		attractMode = true;
		this.buildMenus();		
	}
	
	private boolean reconnect(boolean retry) {
		captureState();

		if (busy) {
			return true;
		}
		
		busy2 = false;
		busy5 = false;
		
		if (!canAdvance) {
			busy2 = false;
			busy5 = true;
			return false;
		}
		
		phase2 = 3;
		retryCount = 10;
		startThread();
		return true;
	}
	
	private void startThread() {
		if (busy) {
			return;
		}
		
		try {
		      Thread th;		     
		      (th = new Thread(GameScreen.midlet)).start();
		} catch(Exception exc) {
				return;
		}
	}
	
	public final boolean isVariantTwo() {	                
		if (difficulty == 2) {
			return true;
		}
		return false;
	}
	
	public final boolean isVariantOne() {
		if (difficulty == 1) {
			return true;
		}
		return false;
	}
	
	public final boolean isVariantThree() {
		if (difficulty == 3) {
			return true;
		}
		return false;
	}
	
	private boolean isIdle() {
		if(!busy2) {
	       if(!busy5) {
	    	   return true;
	       }
	    }
	    return false;
	}
	
	private int captureState() {
		frameState = super.timer; 
		return frameState;	
	}
	
	private void showLabel(int index) {
		if (canSend) {
			if (!busy) {
				showText(labels[index]);
				return;
			}			
			actionPending = false;
		} else {
			actionPending = false;
		}
	}

	public final void resetNames(boolean doReset) {
		if(busy) {
	        return;
	    }

	    if(doReset) {
	    	for(int i=0;i<10;i++) {
				if (nameBuffers[i] != null) {
					nameBuffers[i] = toGameCharset(nameBuffers[i]);						
				}
			}
	        busy2 = true;
	        super.timer = 0;
	    } else {
	        busy5 = true;
	        recordCount = 0;
	        busy2 = false;
	    }
	}
	
	public final void showResetNotice(int code) {
		showText("Username has been reset; restart phone to re-register Arcade Hub");
	}
		
	public final void setUsername(String name, int isUser) {
		if(name == null) {			
			hasName = false;
		} else {
	    	hasName = true;
	    	String s1;
	    	
	    	if((s1 = toGameCharset(name)) != playerName) {
	    		playerName = s1;
	    		
	    		for(int i=0; i < 15; i++) {
					board.nameBuffer[i] = playerName.charAt(i);
				}    		
	    		board.clear();
	    	}
		}
	}

	public final void setPending(boolean doUpdate, boolean doRetry) {
		if (busy) {
			return;
		}
		
		if (doRetry) {
			busy5 = true;
			return;
		}
		
		if (doUpdate) {
			busy2 = true;
			super.timer = 0;
			return;
		}
		
		busy2 = true; 
	}
	
	public final void selectLabel(int choice) {
		if (busy) {
	        return;
	    }

		String msg = "";		
	    connecting = false;
	    if (choice == requestTarget) {		
	    	if ((difficulty == 1)) {
	    		switch (choice) {
	    		case 5:
	    			msg = labels[270];
	    			break;
	    		case 4:
	    			msg = labels[271];
	    			break;
	    		case 3:
	    			msg = labels[272];
	    			break;
	    		case 2:
	    			msg = labels[273];
	    			break;
	    		case 1:
	    			msg = labels[274];
	    			break;	
	    		}
	    	} else if ((difficulty == 2)) {
	    		switch (choice) {
	    		case 10:
	    			msg = labels[57];
	    			break;
	    		case 9:
	    			msg = labels[58];
	    			break;
	    		case 8:
	    			msg = labels[59];
	    			break;
	    		case 7:
	    			msg = labels[60];
	    			break;
	    		case 6:
	    			msg = labels[61];
	    			break;
	    		case 5:
	    			msg = labels[62];
	    			break;
	    		case 4:
	    			msg = labels[63];
	    			break;
	    		case 3:
	    			msg = labels[64];
	    			break;
	    		case 2:
	    			msg = labels[65];
	    			break;
	    		case 1:
	    			msg = labels[66];
	    			break;
	    		}
	    	} else if ((difficulty == 3)) {
	    		switch (choice) {
	    		case 10:
	    			msg = labels[259];
	    			break;
	    		case 9:
	    			msg = labels[260];
	    			break;
	    		case 8:
	    			msg = labels[261];
	    			break;
	    		case 7:
	    			msg = labels[262];
	    			break;
	    		case 6:
	    			msg = labels[263];
	    			break;
	    		case 5:
	    			msg = labels[264];
	    			break;
	    		case 4:
	    			msg = labels[265];
	    			break;
	    		case 3:
	    			msg = labels[266];
	    			break;
	    		case 2:
	    			msg = labels[267];
	    			break;
	    		case 1:
	    			msg = labels[268];
	    			break;
	    		}
	    	}
	    	busy2 = true;
	      	selectedText = new StringBuffer().append(msg).append(".").toString();
	    } else {
	    	busy5 = true;
	    }
	}
	
	public final void onResult(int code, String result) {	      	   
		if(busy) {
			return;
		}
		
		if(result != null) {
			result = toGameCharset(result);
			message = result; 
	    	} else {
			busy5 = true;
			busy2 = false;
		}
		
		if(code < 0) {
			busy5 = true;
			busy2 = false;
			
			if(phase2 == 9) {
				board.mode |= 2;
				board.statB = errorSub;
				board.statC = level.typeId;
				board.clear();	
				return;
			}
			
	        board.mode |= 1;
	        board.statA = errorCode;
	        board.clear();    
		} else {
	        busy2 = true;
	        if(board.mode != 0) {
	            board.mode = 0;
	            board.clear();
	        }
	        
	        lineCount = font.wrapLines(result, 0, result.length(), screenWidth - 5, screenWidth / 2,(screenHeight >> 1) + 15, 1, 0);
	        listOffset = 0;
	        visibleRows = (screenHeight >> 1) / 16 - 1;
		}
	}
	
	public final void setIdle(boolean force) {
		if(busy) {
	        return;
	    }
		if(!force) {
			busy5 = true;
			recordCount = 0;
			busy2 = false;
		} else {
			busy2 = true;
			super.timer = 0;
		}
	}
}
