import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The main Game - Canvas Class 
 * 
 */
public class CChGrid extends Canvas implements CommandListener {
	
    mChain[]    	chains; 			// Mobile - Aussteuerung
    mMobile[]   	mob;				// Daten der Elemente
    mScene      	scenes;				// a scene contains the infos for grid size, colors, number of moable elements and chains
    Image       	bg;					// Background
    Graphics    	bggr;				// Background-Graphics-Instance
    int         	elcountb;			// Anz. horz. Elemente
    int         	elcounth;			// Anz. vert. Elemente
    int         	elcount;			// Anz. Elemente
    int         	cw,ch;            	// Groesse des Canvas
    int         	gw,gh;            	// Groesse des Grids
    int 			gx,gy;				// relative Pos des Grids in canvas
    int 			elw, elh;			// Groesse eines Elements im Grid
    int 			actchain=0;			// index of the active chain
    int				elactid;			// Number of the active element
    int				gsts=0;	    		// State of the game: 0 = not mixed, 1 = playing, 2 = solved
    int[]   		colors;				// Farben fuer die Elemente
    MIDlet   		anw;            	// Hauptapplication
    Display      	disp;           	// LCDUI Display Object
    Command      	cend;            	// Command - ended die application
    Command      	cneu;            	// Command - startet das Spiel neu
    Random 			rand;				// java.util.Random Object
	String testinfo="Test: ";
	
    public CChGrid(String scenebfr, CrazyChains anw) {
        this.anw=anw;

		disp = Display.getDisplay(this.anw);
		rand = new Random();

        colors = new int[10];
		/* Farben:
		 * 0 FFFFFF 		-> weiss
         * 1 000000 		-> schwarz
         * 2 FFFF00 		-> gelb
         * 3 FF0000 		-> rot
         * 4 0000FF 		-> blau
         * 5 FF9900 		-> orange
         * 6 00FF00 		-> gruen
         * 7 FF00FF 		-> magenta
         * 8 888888 		-> grau
         * 9 888888 		-> grau
         */         
        colors[0] = 0xFFFFFF;
		colors[1] = 0x000000;
		colors[2] = 0xFFFF00;
		colors[3] = 0xFF0000;
		colors[4] = 0x0000FF;
		colors[5] = 0xFF9900;
		colors[6] = 0x00FF00;
		colors[7] = 0xFF00FF;
		colors[8] = 0x888888;
		colors[9] = 0x888888;
        bg = Image.createImage(this.getWidth(),this.getHeight());
        bggr = bg.getGraphics();

		// first scene ist always the 0 (a) part, next one the 1 (b) and so on
		scenes = new mScene(scenebfr, this);
		// gsts stays 0 until the Start command mixes the chains; if no scene can be activated,
		// nothing is set up and mob and chains stay unset.
		if (this.lvlInit())	{
			gsts=0;
		}

		this.setCommandListener(this);
        cend = new Command("Ende",Command.EXIT,1);
        this.addCommand(cend);
        cneu = new Command("Start",Command.SCREEN,1);
        this.addCommand(cneu);
		
    }

	protected boolean lvlInit() {
		// activate the next scene
		if(scenes.next() == -1) return false;
		// b and h got their value in scenes.next()
		elcountb = scenes.b;
		elcounth = scenes.h;
		elcount = elcountb*elcounth;

		cw = this.getWidth();
        ch = this.getHeight();
        // these values will bedetermined in the next step
        gw=cw;
        gh=ch;
        // determine the values for gw and gh
        if (gw<gh) {gh=gw-5;gw-=5;}else{gw=gh-5;gh-=5;}
        // make gw and bh possible to devide by elcounth & elcountb
        gw -= (gw%elcountb);
        gh -= (gh%elcounth);
        // gx and gy center the grid in the canvas
		gx=(cw-gw)/2;
        gy=(ch-gh)/2;
		// Mirrored scenes use the smaller of the two offsets for both, so the grid sits at equal
		// distance from the top and the left edge.
		if (scenes.mirror==true) {
			if(gx<gy) {
				gy=gx;
			}else{
				gx=gy;
			}
		}
        // the width and heigth of an element 
        elw = gw/elcountb;
        elh = gh/elcounth;

		// mob is the reference to the actual grid-data
		mob=scenes.scmob;
		// The first element's position starts as the active element.
		elactid=mob[0].pos;

		this.printBG();
		
		return true;
	}

    public void commandAction(Command c, Displayable d) {
        // ended die Applikation
        if (c == cend) {
            anw.notifyDestroyed();
        }
        // starts a game oder neustart
		if (c == cneu) {
			// The first Start mixes the scene. Any later Start reloads a scene: an unsolved game
			// clears started so next() activates the same scene again, while a solved one moves on
			// to the following scene.
			if(gsts==0) {
				this.mixen(10);
			}else{
				if (gsts!=2) {
					scenes.started=false;
				}
				if(this.lvlInit()) {
					gsts=0;
				}
			}
			this.repaint();
        }                        
    } 

    protected void paint(Graphics g) {        	    
		// first call always will paint the Backgroundimage		
		g.drawImage(bg,0,0,0);
		if (gsts==1) {
			chains[actchain].printChain(g);
		}
    }

	/**
	 * zerteilt einen String am uebergebenen Trenner in ein Array auf<br>
	 *  
	 * i: text - String - muss geteilt werden<br> 
	 * i: seaprator - String - ist hier der Trennvermerk<br>
	 * 
	 */
	public String[] split( String text, String separator ) {
		return split( text, separator, 0, 0 );       
	}
	     	
    /**
     * zerteilt einen String am uebergebenen Trenner in ein Array auf<br>
     *  
     * i: text - String - muss geteilt werden<br> 
     * i: seaprator - String - ist hier der Trennvermerk<br>
     * i: offset - geliefert wird der teil ab offset<br>
     * i: limit - wird nicht ausgewertet
     */
    protected String[] split( String text, String separator, int offset, int limit ) {
    
		// Separators right at the end add no empty trailing piece, two separators in a row add an
		// empty string, and an empty text gives a zero-length array. offset must not exceed the
		// text length.
		Vector n = new Vector();
		String bfr=text.substring(offset);
		while(bfr.length()>0) {
			int teiler=bfr.indexOf(separator);
			if(teiler>-1) {
				n.addElement(bfr.substring(0,teiler));
				bfr=bfr.substring(teiler+separator.length());
			}else{
				n.addElement(bfr);
				bfr="";
			}
		}       
		String[] d=new String[n.size()];
			for(int i=0;i<n.size();i++) {
				d[i]=(String)n.elementAt(i);
			}
		return d;
    }

	/**
	 * Always splits from offset 0 and appends "-" after every piece, which makes empty pieces
	 * visible.
	 */
	public String testsplit(String text, String separator, int offset, int limit) {
		String[] sp=split(text, separator, 0, 0);
		String ret="";
		for(int i = 0;i<sp.length;i++) {
			ret = ret.concat(sp[i]);
			ret = ret.concat("-");
		}
		return ret;
	}
        
    /**
     * Gibt Grafik und Info zur application aus
     */
    public void ausgabe(Graphics g) {

            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));

			for(int i=0;i<mob.length;i++) {
				mob[i].printElement(g);
			}  

			if (gsts==1 ) {
				chains[actchain].printChain(g);
			}

    }
        
	public void printBG() {
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
		bggr.setFont(f);
		
		// colors[0] is for the background
		bggr.setColor(colors[0]);
		bggr.fillRect(0,0,this.getWidth(),this.getHeight());
		
		for(int i=0;i<mob.length;i++) {
			mob[i].printElement(bggr);
		}  
	}

	/**
	 * Nur im Backgroundimage unter update die änderung aktualisieren
	 */
	public void chgBG() {
		// Only elements whose color changed in the last moveChain are redrawn into the background
		// image, so oldclrnr must be saved before the colors shift.
		for(int i=0;i<mob.length;i++) {
			if(mob[i].clrnr!=mob[i].oldclrnr) {
				mob[i].printElement(bggr);
			}
		}
	}

	
	
	/**
	 * erzeugt aus der uebergebenen Richtung die Zielposition oder liefert -1
	 *
	 * i: ausgehend von pos wird return erzeugt<br>
	 * i: ausgehend von dir und pos wird return erzeugt (1 rechts, 2 unten, 3 links, 4 oben)<br>
	 * r: die neue Position laut Richtung oder -1 wenn nicht moeglich
	 */
	protected int getZiel(int pos, int dir) {
		int ziel=-1;

		switch(dir) {
			case 1:
				ziel = pos + 1;
				if(ziel%elcountb==0) {
					ziel = -1;
				}
				break;
			case 2:
				ziel = pos + elcountb;
				if(ziel>elcount-1) {
					ziel = -1;
				}
				break;
			case 3:	
				ziel = pos - 1;
				if(pos%elcountb==0) {
					ziel = -1;
				}
				break;
			case 4:	
				ziel = pos - elcountb;
				if(ziel<0) {
					ziel = -1;
				}
				break;
		}
		return ziel;
	}
    
    /**
     * Erzeugt aus der uebergebenen Position in mob.instance den Index in mob
     *
     * i: ausgehend von Pos in mob.instance wird index in mob erzeugt<br>
     * r: den Index laut Position oder -1 nicht vorhanden
     */
    protected int getKistenId(int pos) {
        
		// Index 0 is never searched, so the element at mob[0] can never be found by position.
		if(mob.length < 2)
			return -1;
		
        for(int i=1; i<mob.length; i++) {
			if(mob[i].pos==pos)
				return i;
		}
		return -1;
	}

	/**
	 * move one step in direction dir.
	 * bewegt noch nichts und liefert immer 1
	 * 
	 */ 
	protected int move(int dir) {
		
		return 1;
	}

	/**
	 * Sind alle Leute in der Loesung?<br>
	 * 
	 * i:<br>
	 * r: true / false
	 */
	protected boolean winner() {
		// A scene with fewer than two elements never counts as won, even if every color matches.
		if (mob.length<2)
			return false;
		
		for(int i=0;i<mob.length;i++) {
			if (mob[i].solved()==false)
				return false;
		}
		return true;
	}
    
	/**
	 * Winner-Message fuer 2 sek. ausgeben<br>
	 * 
	 * i:<br>
	 * r: 
	 */
	protected void showWinnerInfo() {
		Alert a= new Alert("WINNER","You are a Winner!", null, null);
		a.setTimeout(2000);
		// After the timeout the display returns to this canvas.
		this.disp.setCurrent(a,this);
	}
	
	/**
	 * Info-Message fuer 5 sek. ausgeben<br>
	 * 
	 * i:<br>
	 * r: 
	 */
	protected void showInfo(String info) {
		Alert a= new Alert("INFO", info, null, null);
		a.setTimeout(5000);
		this.disp.setCurrent(a,this);
	}
	

	
	/**
	 * liefert eine zufallszahl zwischen 1 und der uebergebenen
	 * 
	 * i: maxno - höchste Zahl<br>
	 * r: Zahl zwischen 1 - maxno 
	 */
	protected int getzfzahl (int maxno) {	
		// Returns 1 to maxno, e.g. maxno 5 gives 1..5. maxno must be above zero, or the modulo
		// throws an ArithmeticException.
		return (Math.abs(rand.nextInt())%maxno)+1;
	}

	
	/**
	 * Die Elemente werden durchmischt<br>
	 * 
	 * i: count<br>
	 * r: 
	 */
	protected void mixen(int count) {
		
		gsts = 0; // In den Zustand Mixen wechseln
		for(int i = 0;i<count;i++) {
			// Picks a chain index from 0 to chains.length-1.
			int chi = getzfzahl(chains.length)-1;
			// chains[chi].mcount-1 -> Laenge der Chain wird hier nicht gerechnet!!!
			int chl = getzfzahl(chains[chi].mcount-1);
			chains[chi].moveChain(1, chl);
		}
		// Playing starts only after mixing, so key input is ignored while the shifts run.
		gsts=1;
		this.printBG();
	}

	/**
	 * Wechselt aktive Chain<br>
	 * 
	 * i: key - 1 vorherige, 2 naechste<br>
	 * r: 
	 */
	protected boolean chgChain(int key) {
		int act=this.actchain;

		// Key 1 steps to the previous chain and key 2 to the next one, both wrapping around; any
		// other key keeps the active chain.
		if (key==1) {
			act--;
			if(act<0) {
				act=(chains.length-1);
			}
		}
		if (key==2) {
			act++;
			if(act>chains.length-1) {
				act=0;
			}
		}
		this.actchain=act;
		return true;
		
	}

	
    protected void keyPressed(int keyCode) {
        int act = this.getGameAction(keyCode); 

		// is there anything to do? everything is moving on
		if (gsts!=1)
			return;
		
		// the user shall be able to move the active chain with the keyboard
		if (!scenes.mirror) {
			switch (act) {
				case Canvas.LEFT:
					// Left shifts the active chain's colors backward by one place, right shifts
					// them forward.
					chains[actchain].moveChain(1, 1);
					this.chgBG();
					this.repaint();
					break;
				case Canvas.RIGHT:
					chains[actchain].moveChain(0, 1);
					this.chgBG();
					this.repaint();
					break;
				case Canvas.UP:
					this.chgChain(1);
					this.repaint();
					break;
				case Canvas.DOWN:
					this.chgChain(2);
					this.repaint();
					break;
				default:
					break;
			}
		}else{
		// the user shall be able to move a Block through the keyboard in 4 dirs
			switch(act) {
				case Canvas.RIGHT:
					
					this.move(2);
					break;
				case Canvas.LEFT:						
					
					this.move(4);
					break;
				case Canvas.UP:						
								
					this.move(3);
					break;
				case Canvas.DOWN:						
					
					this.move(1);
					break;
				default:
					break;
			}
		}
		// is solved
			if(this.winner()==true) {
				gsts = 2;
				this.showWinnerInfo();
			}
	}
	
	protected void keyRepeated(int keyCode) {
		this.keyPressed(keyCode);
	}
	
    class mMobile {
        
         int clrnr;               		// FarbNr
         int oldclrnr;         			// Alter Wert von clrnr
         int destclrnr;               	// Farbe des Zielsteins
         int pos;                 		// Position im Array [Felderspeicher]
		 int x=0;
		 int y=0;
         CChGrid grid;               	// Referenz auf das Grid

         public mMobile(int clrnr, int pos, CChGrid grid) {
             this.clrnr = clrnr;
			 this.destclrnr = clrnr;
			 this.oldclrnr = clrnr;
             this.pos = pos;
             this.grid = grid;
    	 }

		protected int getX() {
			// Odd rows are moved right by half an element, so the rows are staggered against each
			// other.
			int x = gx + (this.pos%elcountb*gw/elcountb)+(elw/4);
			if ((this.pos/elcountb)%2==1)
				x += elw/2;
			return x;
		}

		protected int getY() {
			// Rows are placed at 85 percent of the row height, so staggered rows overlap slightly;
			// the division by 100 comes after the multiplication to keep the fraction.
			int y = 85*(this.pos / elcountb *gh/elcounth);
			return gy+y/100+((elcounth/2)*elh/10);
		}

		public void printElement(Graphics g) {
            x = this.getX();
			y = this.getY();                     		
            g.setColor(colors[clrnr]);        		
            g.fillArc(x,y,elw,elh,0,360);
        }

		public void printMark(Graphics g) {
			x = this.getX();
			y = this.getY();                     		
            g.setColor(0x000000);        		
            g.drawArc(x,y,elw,elh,0,360);
			// The extra offset arcs make the mark ring about two pixels thick.
			g.drawArc(x,y,elw+1,elh+1,0,360);
			g.drawArc(x-1, y-1,elw+1,elh+1,0,360);
		}
		
		/**
		 * check if this mMobile is solved
		 * 
		 */
		public boolean solved() {
			if (this.clrnr==this.destclrnr)
				return true;
			return false;
		}	
    }
   
    class mChain
    {
		int         id=0;				// id of this Chain
		int         mcount=0;			// Anzahl der Movier-Elemente
		int[]       members;			// array mit den ids in mob
		CChGrid    grid;				// Referenz auf das Grid
		
        public mChain(int id, String[] br, CChGrid grid) {
			this.id=id;
            this.mcount = br.length;
            this.members = new int[this.mcount];
            for(int i=0; i<this.mcount;i++) {
            	// Each member is an index into mob; a piece that is not a number throws a
            	// NumberFormatException.
            	this.members[i] = Integer.parseInt(br[i]);
            }
            this.grid = grid;
		}


		public void printChain(Graphics g) {
			for(int i=0; i<this.mcount;i++) {
				mob[this.members[i]].printMark(g);
			}
		}

		public void moveChain(int dir, int dist) {
			int pos=0;
			int move=0;
			

			// dir 0 shifts the colors forward, any other value backward
			if (dir==0) {
				move=dist;
				}else{
				move=-dist;
			}

			// save actual clrnr					 
			for(int i=0; i<this.mcount;i++) {
				// Every old color is saved before any member changes, so each member reads the
				// color from before the shift.
				mob[this.members[i]].oldclrnr = mob[this.members[i]].clrnr;
			}

			
			for(int i=0; i<this.mcount;i++) {
				pos=i+move;
				// The wrap is applied only once, so dist must be smaller than mcount. Example:
				// mcount 6 and move 2 give member 5 the old color of member 1.
				if(pos>this.mcount-1){ pos-=(this.mcount);}
				if(pos<0){pos+=(this.mcount);}
				
				// each member takes the old color of the member "move" places further, wrapping around
				mob[this.members[i]].clrnr = mob[this.members[pos]].oldclrnr;
			} 
			/* printbg muss nicht gerufen werden, der call bedeutet ein update */		
		}
    }
    
    class mScene {
        int         	scnr=0;             	// index der aktuellen scene
        boolean         mirror=false;         	// true wenn die scene gespiegelt ausgegeben werden muss
		boolean     	invers=false;        	// true wenn die scene aktuell invers ist 
		String[]    	infos;				 	// alle Infoblocks der aktuellen scene
		int         	sccount=0;           	// Anzahl der scences in scenes
		public boolean 	activated=false;   		// wird true wenn die scene aktiviert wurde
		boolean 		started=false; 			// solange false wird bei next nicht erhoeht
		int				b=1;
		int				h=1;
		mMobile[] 		scmob;            		// Elemente der aktuellen scene
		CChGrid 		scgrid;					// Referenzen auf das Grid

		public mScene(String scenes, CChGrid scgrid) {
        	infos =  split(scenes, "a");
        	sccount = infos.length;
        	this.scgrid = scgrid;
		}
		/**
		 * Fordert die naechste Scene an.<br>
		 * is das nicht moeglich wird versucht die Scene 0 zu aktivieren<br>
		 * gelingt auch das nicht wird -1 geliefert
		 *
		 * i:<br>
		 * r: nummer der aktivierten scene oder -1
		 */
		public int next() {
			// scnr wird nur bei bereits gestarteten scenen uehersprungen
			if (started)
				scnr++;
			started=true;
			if (this.activate(scnr))
				return scnr;
			
			// here is the end
			if(scnr==0)
				return -1;				
				
			// After the last scene the game wraps round to scene 0.
			scnr=0;
			if (this.activate(scnr))
				return scnr;

			return -1;
		}
		
		public boolean activate(int scnr) {
			//init
			this.activated=false;
			String[] entries;
			
			// check of valid scnr
			if(scnr>this.sccount-1) {
				return false;
			}

			// get the selected scene and activate all objects, the scene contains
			String[] scene=split(infos[scnr],"b");
				
			// A scene is "size b colors b elements b chains". Inside the parts, entries are split
			// on "c" and an element is split on "d" into color and position. The grid is always
			// square.
			if(scene.length!=4)
				return false;

			this.b=Integer.parseInt(scene[0]);
			this.h=this.b;
				
			String[] newcolors=split(scene[1],"c");
			for(int i=0;i<newcolors.length;i++) {
				// Colors are hex values that overwrite the palette from index 0; more than 10
				// entries would overrun colors.
				colors[i] = Integer.parseInt(newcolors[i],16);
			}	
			entries = split(scene[2],"c");
			int bcnt=entries.length;
			if (bcnt==0)
				return false;
			
			scmob = new mMobile[bcnt];
			for(int i=0;i<bcnt;i++) {
				String[] f = split(entries[i],"d");
				if(f.length!=2)
					return false;
				scmob[i] = new mMobile(Integer.parseInt(f[0]),Integer.parseInt(f[1]),this.scgrid);
			}
			
			entries = split(scene[3],"c");
			bcnt=entries.length;
			if (bcnt==0)
				return false;
			
			chains = new mChain[bcnt];
					
			for(int i=0;i<bcnt;i++) {
				String[] f = split(entries[i],"d");
				chains[i] = new mChain(i, f, this.scgrid);
			}
			// Every newly activated scene starts with its first chain active.
			actchain = 0;
		
			this.activated=true;
			return true;
		}
		
    }
}
