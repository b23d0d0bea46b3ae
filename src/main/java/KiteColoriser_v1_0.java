import processing.core.PApplet;
import processing.core.PImage;

public class KiteColoriser_v1_0 extends PApplet {

/* 
 * Kite Coloriser is a software to try various kite materials on a homemade design.
 */


// Graphical User Interface layout and graphics
PImage guiBase;

// Holds the current kite template design.
PImage kiteTemplate;

// Holds a grey scale picture defining simulated shadows on the kite.
PImage kiteShadow;

// Used to define the output for the currently selected materials.
PImage kiteResult;

// 3D effect active (apply the shadow to the material base color)
boolean effect3D = true;

// Relief for the boundary of each layer of fabric
PImage kiteEdges;

// Handle to all the materials available 
int numberMaterials = 22;   // Number of materials
/**
 * The array holds 24 slots but only numberMaterials of them are loaded, displayed and clickable.
 */
PImage materials[] = new PImage[24];

// Array to map the grey scale values with their material index.
int mappingGreys2Materials[] = new int[256];

// Dimensions of the main part of the screen where we display a simulation of how the kite would appear
// in the sky.
int kiteWidth = 600;
int kiteHeight = 300;

// Dimension of the part of the screen dedicated to the user interface
int guiWidth = 600;
int guiHeight = 300;
/**
 * Set in setup to kiteHeight + 10, so all GUI button positions depend on it.
 */
int guiY;	//computed when preparing the screen

// reference to the materials and backgrounds available
int activeMaterial = 0;

class ButtonI {
	int bpx, bpy;  // position
	int bw, bh;    // width and height
	PImage bImage;

	ButtonI(int x, int y, int w, int h, PImage img) {
		bpx=x; bpy=y;
		bw=w; bh=h;
		bImage = img;
	}
	
	public void dispButtonI() {
		image(bImage, bpx, bpy, bw, bh);
	}
	
	public boolean clickedButtonI() {
		return isInside(mouseX, mouseY, bpx, bpy, bw, bh);
	}

}

class ButtonC {
	int bpx, bpy;  // position
	int bw, bh;    // width and height
	int bColor;

	ButtonC(int x, int y, int w, int h, int c) {
		bpx=x; bpy=y;
		bw=w; bh=h;
		bColor = c;
	}

	public void setColor(int c) {
		bColor = c;
	}

	public void dispButtonC() {
		noStroke();
		fill(bColor);
		rect(bpx, bpy, bw, bh);
	}

	public boolean clickedButtonC() {
		return isInside(mouseX, mouseY, bpx, bpy, bw, bh);
	}

}

// Buttons to select materials
ButtonI materialButtons[] = new ButtonI[24];

// Buttons to select a background color for the kite
ButtonI backgroundButtons[] = new ButtonI[5];

// Handles to the various background images available
PImage kiteBackground[] = new PImage[5];
int activeBackground = 3;

// Seams on the final kite
ButtonC seamsButtons[] = new ButtonC[3];
/**
 * Only the values 0, 1 and 2 are drawn; any other value shows no seams.
 */
int seamsState = 1;		//0-- no boundaries; 1-- soft boundary; 2-- strong boundary

// Reset button
ButtonC resetButton;

// 3D effect on/off
ButtonC effect3DButton;

// Save button
ButtonC saveButton;

//
// Decide if 'x' & 'y' belong to the box defined by 'left'-'top' & 'w'x'h'
//
public boolean isInside(int x, int y, int left, int top, int w, int h) {
	// Both edges are inclusive: a box at left 10 and width 30 accepts x from 10 to 40, which is 31
	// columns.
	if (x < left)       return false;
	if (x > left+w)     return false;
	if (y < top)        return false;
	if (y > top+h)      return false;
	return true;
}

//
// Update and display all GUI elements. 
//
public void gui() {
	// Draw the rectangle in white to erase what was previously there.
	stroke(180);
	fill(255);
	rect(10, 10, kiteWidth, kiteHeight);

	//Display the GUI main rectangle and all positioning labels.
	image(guiBase,0,guiY);
	
	// Display material buttons
	for (int i=0; i<numberMaterials; i++) {
		materialButtons[i].dispButtonI();
	}

	// Highlight the active material
	image(materials[activeMaterial], 101, 218+guiY, 80, 40);

	// Display background buttons
	for (int i=0; i<5; i++) {
		backgroundButtons[i].dispButtonI();
	}

	// Display seams buttons
	for (int i=0; i<3; i++) {
		seamsButtons[i].dispButtonC();
	}

	// Display reset button
	resetButton.dispButtonC();

	// Display 3D effect button
	effect3DButton.dispButtonC();

	// Display save button
	saveButton.dispButtonC();
}

//
// Detect when the mouse is clicked and perform the operation according to mouse's position
//
public void mouseClicked() {

	// The box is shrunk by one pixel because isInside includes its right and bottom edges; without
	// it a click at x = 610 would index one past the row.
	if (isInside(mouseX, mouseY, 10, 10, kiteWidth-1, kiteHeight-1)) {
		// The 'mouse' is within the kite's area

		//Affect the active material or color to the area selected.
		kiteTemplate.loadPixels();
		// The template pixel under the mouse is read by its red channel, so every template area of
		// one grey level shares one material slot. Example: a click at (110, 60) reads index
		// 50*600+100 = 30100.
		mappingGreys2Materials[(int)red(kiteTemplate.pixels[(mouseY-10)*kiteWidth+mouseX-10])]
		                       = activeMaterial;	
	} else if (isInside(mouseX, mouseY, 10, kiteHeight+20, guiWidth, guiHeight)) {
		// The 'mouse' is within the gui's area

		// Manage the click on the various buttons

		// materials
		for (int i=0; i<numberMaterials; i++) {
			if (materialButtons[i].clickedButtonI()) activeMaterial = i;
		}

		// backgrounds
		for (int i=0; i<5; i++) {
			if (backgroundButtons[i].clickedButtonI()) activeBackground = i;
		}

		// seams buttons
		if (seamsButtons[0].clickedButtonC()) {
			// Exactly one seams button is shown opaque at a time; the alpha of 0 hides the other
			// two.
			seamsButtons[0].setColor(color(0, 255, 0, 255));
			seamsButtons[1].setColor(color(0, 255, 0, 0));
			seamsButtons[2].setColor(color(0, 255, 0, 0));
			seamsState = 0;		//0-- no boundaries; 1-- soft boundary; 2-- strong boundary
		}
		if (seamsButtons[1].clickedButtonC()) {
			seamsButtons[0].setColor(color(0, 255, 0, 0));
			seamsButtons[1].setColor(color(0, 255, 0, 255));
			seamsButtons[2].setColor(color(0, 255, 0, 0));
			seamsState = 1;		//0-- no boundaries; 1-- soft boundary; 2-- strong boundary
		}
		if (seamsButtons[2].clickedButtonC()) {
			seamsButtons[0].setColor(color(0, 255, 0, 0));
			seamsButtons[1].setColor(color(0, 255, 0, 0));
			seamsButtons[2].setColor(color(0, 255, 0, 255));
			seamsState = 2;		//0-- no boundaries; 1-- soft boundary; 2-- strong boundary
		}

		// reset button
		if (resetButton.clickedButtonC()) {
			initMappings();
		}

		// 3D effect button
		if (effect3DButton.clickedButtonC()) {
			// The button is shown opaque while the effect is on and transparent while off; the
			// colour is chosen from the value before the toggle.
			if (effect3D) effect3DButton.setColor(color(0, 0, 255, 0));
			else effect3DButton.setColor(color(0, 0, 255, 255));
			effect3D = !effect3D;
		}
		
		// save button
		if (saveButton.clickedButtonC()) {
			// The whole window, including the GUI, is written to one fixed file name, replacing
			// any earlier save.
			save("kite.png");
		}
	}
}

//
// init the mappings between greys 
//
public void initMappings() {
	for (int i=0; i<256; i++) {
		// Resetting sends every grey level to material 0.
		mappingGreys2Materials[i] = 0;
	}
}

//
// Load all the materials in memory
//
public void loadMaterials() {
	materials[0] = loadImage("mat01.png"); materials[0].loadPixels();
	materials[1] = loadImage("mat02.png"); materials[1].loadPixels();
	materials[2] = loadImage("mat03.png"); materials[2].loadPixels();
	materials[3] = loadImage("mat04.png"); materials[3].loadPixels();
	materials[4] = loadImage("mat05.png"); materials[4].loadPixels();
	materials[5] = loadImage("mat06.png"); materials[5].loadPixels();
	materials[6] = loadImage("mat07.png"); materials[6].loadPixels();
	materials[7] = loadImage("mat08.png"); materials[7].loadPixels();
	materials[8] = loadImage("mat09.png"); materials[8].loadPixels();
	materials[9] = loadImage("mat10.png"); materials[9].loadPixels();
	materials[10] = loadImage("mat11.png"); materials[10].loadPixels();
	materials[11] = loadImage("mat12.png"); materials[11].loadPixels();
	materials[12] = loadImage("mat13.png"); materials[12].loadPixels();
	materials[13] = loadImage("mat14.png"); materials[13].loadPixels();
	materials[14] = loadImage("mat15.png"); materials[14].loadPixels();
	materials[15] = loadImage("mat16.png"); materials[15].loadPixels();
	materials[16] = loadImage("mat17.png"); materials[16].loadPixels();
	materials[17] = loadImage("mat18.png"); materials[17].loadPixels();
	materials[18] = loadImage("mat19.png"); materials[18].loadPixels();
	materials[19] = loadImage("mat20.png"); materials[19].loadPixels();
	materials[20] = loadImage("mat21.png"); materials[20].loadPixels();
	materials[21] = loadImage("mylar.png"); materials[21].loadPixels();
}

//
//Load all the background images in memory
//
public void loadBackgrounds() {
	kiteBackground[0] = loadImage("whitebg.png");
	kiteBackground[1] = loadImage("clearsky.png");
	kiteBackground[2] = loadImage("lightclouds.png");
	kiteBackground[3] = loadImage("darkclouds.png");
	kiteBackground[4] = loadImage("sunset.png");
	activeBackground = 3;
}

//
// Render the initial state of the screen.
//
public void setup() {
	size(620, 630);

	// Get the image for the GUI layout and graphics

	guiBase = loadImage("GUI4Colorizer.png");

	// fix guiY
	guiY = kiteHeight + 10;

	// Load the Kite template
	kiteTemplate = loadImage("kiteTemplate.png");

	// Load the Kite shadow
	kiteShadow = loadImage("kiteShadow.png");

	// Load all backgrounds in memory and fix the active background
	loadBackgrounds();

	// Load all materials in memory
	loadMaterials();

	// Init the grey to materials mappings.
	initMappings();

	// Create the initial kiteResult
	kiteTemplate_create();

	// Create the kiteEdges image
	kiteEdges_create();
	
	// Create all the material buttons
	for (int i=0; i<numberMaterials; i++) {
		// Buttons are laid out six per row on a 38 pixel pitch; index 7 sits in column 1, row 1.
		materialButtons[i] = new ButtonI(
				30+(i%6)*38,guiY+60+(i/6)*38,30,30,materials[i]);
	}

	// Create all the background buttons
	for (int i=0; i<5; i++) {
		backgroundButtons[i] = new ButtonI(
				300,guiY+60+i*38,60,30,kiteBackground[i]);
	}

	// Create the seams buttons
	seamsButtons[0] = new ButtonC(442,guiY+74,15,15,color(0, 255, 0, 0));
	seamsButtons[1] = new ButtonC(497,guiY+74,15,15,color(0, 255, 0, 255));
	seamsButtons[2] = new ButtonC(550,guiY+74,15,15,color(0, 255, 0, 0));

	// Create the reset button
	resetButton = new ButtonC(497,guiY+280,15,15,color(255, 0, 0, 255));

	// Create the 3D effect button
	effect3DButton = new ButtonC(497,guiY+213,15,15,color(0, 0, 255, 255));

	// Create the save button
	saveButton = new ButtonC(497,guiY+246,15,15,color(255, 0, 255, 255));

}

//
// Decide if the template pixel at 'index' differs from one of its neighbours.
//
public boolean isBorder(int index) {
	boolean border = false;

	// Each group of neighbour checks is guarded by a bound on the flat index, so pixels at the
	// first and last rows skip the neighbours that would fall outside the array.
	if (index>kiteWidth) {
		border = (border ||
				(kiteTemplate.pixels[index] != kiteTemplate.pixels[index-kiteWidth-1]));
		border = (border ||
				(kiteTemplate.pixels[index] != kiteTemplate.pixels[index-kiteWidth]));
		border = (border ||
				(kiteTemplate.pixels[index] != kiteTemplate.pixels[index-kiteWidth+1]));
	} 
	// Left and right neighbours are compared on the flat index, so the first and last pixel of a
	// row are also compared with the adjacent row's edge pixel.
	if (index>0) {
		border = (border ||
				(kiteTemplate.pixels[index] != kiteTemplate.pixels[index-1]));
	}
	if (index<(kiteWidth*kiteHeight)-1) {
		border = (border ||
				(kiteTemplate.pixels[index] != kiteTemplate.pixels[index+1]));
	}
	if (index<(kiteWidth*(kiteHeight-1)-1)) {
		border = (border ||
				(kiteTemplate.pixels[index] != kiteTemplate.pixels[kiteWidth+index-1]));
		border = (border ||
				(kiteTemplate.pixels[index] != kiteTemplate.pixels[kiteWidth+index]));
		border = (border ||
				(kiteTemplate.pixels[index] != kiteTemplate.pixels[kiteWidth+index+1]));
	}
	return border;
}

public void kiteEdges_create() {
	//create empty image kiteEdges
	kiteEdges = createImage(kiteWidth, kiteHeight, ARGB);
	kiteEdges.loadPixels();
	// The template pixels must be loaded before isBorder reads them.
	kiteTemplate.loadPixels();
		
	for (int i=0; i<kiteWidth*kiteHeight; i++) {
		// Opaque black marks a boundary pixel; all others stay fully transparent so the edges
		// image can be drawn over the kite with any tint.
		if (isBorder(i)) kiteEdges.pixels[i] = color(0,0,0,255);
		else kiteEdges.pixels[i] = color(0,0,0,0);
	}

	kiteEdges.updatePixels();
	kiteTemplate.updatePixels();
}

//
// Update the Kite as displayed in the main screen area, according to the current 
// contents of the kiteTemplate and mappingGreys2Materials[] array.
//
public void kiteTemplate_update() {
	int greyIndex, materialIndex;
	float hue, saturation, brightness;
	float alpha, f;

	// Hue, saturation and brightness below are read and written in HSB, so the mode must be
	// switched back to RGB at the end or every later color() call in the GUI would be misread.
	colorMode(HSB);
	
	// Update the main image's contents with the selected colors in the kiteTemplate[] bitmap.
	kiteTemplate.loadPixels();
	kiteShadow.loadPixels();
	kiteResult.loadPixels();
	
	for (int i=0; i<kiteWidth*kiteHeight; i++) {
		greyIndex = (int)red(kiteTemplate.pixels[i]);
		// Grey 255 and grey 0 are reserved in the template: white is outside the kite and black
		// marks part outlines, so neither is ever looked up in the mapping table.
		if (greyIndex == 255) {
			kiteResult.pixels[i] = color(0, 0, 0, 0);	// white (free zone) pixels are displayed as "null" pixels.
		} else if (greyIndex == 0) {
			kiteResult.pixels[i] = color(0, 0, 0, 255);  // borders of parts are displayed, but otherwise ignored.
		} else {
			materialIndex = mappingGreys2Materials[greyIndex];
			// Material pixels are taken at the same index as the template pixel, so each material
			// image must be at least kiteWidth by kiteHeight.
			kiteResult.pixels[i] = materials[materialIndex].pixels[i]; 
		}
		
		if (effect3D) {
			// The shadow brightness is shifted up by 127 and capped at 1, so a shadow value of 0
			// darkens to about half, 128 and above leave the colour unchanged. Example: shadow 64
			// gives (64+127)/255 = 0.75.
			f = (brightness(kiteShadow.pixels[i]) + 127.0f) / 255.0f;
			if (f>1.0f) f = 1.0f;
			hue = hue(kiteResult.pixels[i]);
			saturation = saturation(kiteResult.pixels[i]);
			brightness = brightness(kiteResult.pixels[i]);
			alpha = alpha(kiteResult.pixels[i]);
			kiteResult.pixels[i] = color(hue, saturation, brightness*f, alpha);
		}
	}


	kiteResult.updatePixels();
	kiteTemplate.updatePixels();
	kiteShadow.updatePixels();

	colorMode(RGB);
}

//
// Create the Kite drawing as displayed in the main screen area, according to the current 
// contents of the kiteTemplate and mappingGreys2Materials[] array.
//
public void kiteTemplate_create() {

	// Create a new PImage for the result
	kiteResult = createImage(kiteWidth, kiteHeight, ARGB);
	
	// Update the image
	kiteTemplate_update();
}

//
// Process all the events that are part of the screen's refresh's frame.
//
public void draw() {
	background(80);
	gui();			// User Interface
	// The result is recomputed every frame, so a change of mapping or of the 3D setting shows on
	// the next frame.
	kiteTemplate_update(); // Compute kiteResult from kiteTemplate
	noTint();
	image(kiteBackground[activeBackground], 10, 10);	// kite background
	// The kite is drawn slightly transparent so the chosen background shows through.
	tint(255, 230);
	image(kiteResult, 10, 10);	// kite representation
	switch (seamsState) {
	case 0:
		break;
	case 1:
		// The tint alpha sets how strongly seams show: 20 for soft, 200 for strong.
		tint(255, 20);
		image(kiteEdges, 10, 10);
		break;
	case 2:
		tint(255, 200);
		image(kiteEdges, 10, 10);
		break;
	}
	// Tint is cleared so the GUI images drawn next frame are not faded.
	noTint();
}


  static public void main(String args[]) {
    String[] appletArgs = new String[] { "KiteColoriser_v1_0" };
    if (args != null) {
      PApplet.main(PApplet.concat(appletArgs, args));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
