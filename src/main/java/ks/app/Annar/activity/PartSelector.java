/*
 * Runs a body-part picker with a front and a back diagram held in a ViewFlipper, each built from
 * image buttons. Pressing a region shows its pressed image, writes that region's label from
 * Misc.getPartValue() into the page's text view and stores a numeric code in partId. Releasing it
 * restores the normal image and calls search(), which opens Massages with the code under the key
 * "part". One button on each page flips to the other diagram instead of choosing a region. The two
 * touch listeners share only partId and frame with the activity.
 */
package ks.app.Annar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ks.app.Annar.R;
import ks.app.Annar.core.Main;
import ks.app.Annar.util.Misc;

/**
 * 
 *选择部位
 */
public class PartSelector extends Main {
	/**
	 * Holds both diagram pages; the flip buttons pick which one shows by child position, not by
	 * id.
	 */
	private ViewFlipper frame;
	/**
	 * Code of the most recently pressed region, written by both listeners. It starts at 0, which
	 * search() reads as "nothing chosen". It is never reset, so after a search or a page flip it
	 * still holds the last code.
	 */
	private int partId = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bottom bar is hidden on this screen and a fixed title is shown.
		this.showBottomBar(false);
        this.setTitle("选择部位");
        frame = (ViewFlipper) this.findViewById(R.id.pageContent);
        // Every switch between the two diagrams fades the old page out and the new one in.
        frame.setInAnimation(this, R.anim.alpha_in);
        frame.setOutAnimation(this, R.anim.alpha_out);
        // The front page is built first and the back page second, and the flip buttons show child
        // 0 and child 1. Swapping these two calls would send each flip button to its own page.
        initFront();
        initBack();
	}
	
	/**
	 * Builds the front diagram and gives each of its buttons a new OnTouchPart. The listener
	 * instances hold no fields of their own, so every one of them writes to the activity's shared
	 * partId.
	 */
	private void initFront(){
		// The page is added before the lookups below, which find its buttons by id.
		addPage(R.layout.man);
		((ImageButton)findViewById(R.id.man1)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man2)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man3)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man4)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man5)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man6)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man7)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man8)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man9)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man10)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man11)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man12)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man13)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man14)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man15)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man16)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man17)).setOnTouchListener(new OnTouchPart());	
		
		((ImageButton)findViewById(R.id.man19)).setOnTouchListener(new OnTouchPart());	
		((ImageButton)findViewById(R.id.man20)).setOnTouchListener(new OnTouchPart());	
	}
	/**
	 * Builds the back diagram the same way with OnTouchBackPart. Its ids use the "manback" prefix
	 * and its label view is manbackvalue, so each page updates its own text.
	 */
	private void initBack(){
		addPage(R.layout.man_back);
		((ImageButton)findViewById(R.id.manback1)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback2)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback3)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback4)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback5)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback6)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback7)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback8)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback9)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback10)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback11)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback12)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback13)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback14)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback15)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback16)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback17)).setOnTouchListener(new OnTouchBackPart());	
		
		((ImageButton)findViewById(R.id.manback19)).setOnTouchListener(new OnTouchBackPart());	
		((ImageButton)findViewById(R.id.manback20)).setOnTouchListener(new OnTouchBackPart());	
	}
	
	/**
	 * Opens the result screen for the stored code. For example, after man6 is pressed partId is
	 * 700, so Massages starts with an extras bundle holding part=700. With partId still 0 the call
	 * does nothing.
	 */
	public void search(){
		// A press-release on the flip button alone never sets a code. So on a fresh screen this
		// guard keeps a flip from opening Massages.
		if(	partId >0){
			Intent intent = new Intent(PartSelector.this, Massages.class);
	    	Bundle bundle = new Bundle();
	    	// The code is sent as an int under the key "part".
	    	bundle.putInt("part", partId);
	    	intent.putExtras(bundle);
	    	startActivity(intent);
			
		}
	}
	/**
	 * Handles touches on the back diagram's buttons. It finds the button by comparing its id in
	 * one if-else chain and reacts only to ACTION_DOWN and ACTION_UP.
	 */
	private class OnTouchBackPart implements ImageButton.OnTouchListener{

		/**
		 * On ACTION_DOWN a region button swaps to its pressed image, shows the label and stores
		 * the code. On ACTION_UP it swaps back and searches. ACTION_UP therefore uses whatever
		 * code the matching ACTION_DOWN stored.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			ImageButton c=((ImageButton)v);
			// This button changes the page and never touches partId or the label.
			if(c.getId()==R.id.manback19){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.page_02_btn_02_a);
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.page_02_btn_02);
	    	        	// Child 0 is the front diagram, because initFront runs first in onCreate.
	    	        	frame.setDisplayedChild(0);
	    	        }
	    	}else	if(c.getId()==R.id.manback20){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.page_02_btn_03_a);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("1200"));
	    	           // The label is written before partId changes, and both happen on press, so
	    	           // the text updates even if the finger never lifts on this button.
	    	           partId = 1200;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.page_02_btn_03);
	    	        	// search() runs after the image is restored, so the button already looks
	    	        	// released when Massages is started.
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback1){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_01);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("1100"));
	    	           partId = 1100;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_01);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback2){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_02);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("1000"));
	    	           partId = 1000;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_02);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback3){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_03);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("900"));
	    	           partId = 900;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_03);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback4){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_04);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("600"));
	    	           partId = 600;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_04);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback5){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_05);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("900"));
	    	           partId = 900;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_05);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback6){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_06);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("700"));
	    	           partId = 700;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_06);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback7){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_07);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("500"));
	    	           partId = 500;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_07);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback8){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_08);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("700"));
	    	           partId = 700;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_08);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback9){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_09);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("800"));
	    	           partId = 800;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_09);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback10){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_10);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("400"));
	    	           partId = 400;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_10);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback11){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_11);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("800"));
	    	           partId = 800;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_11);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback12){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_12);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("100"));
	    	           partId = 100;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_12);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback13){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_13);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("100"));
	    	           partId = 100;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_13);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback14){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_14);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("300"));
	    	           partId = 300;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_14);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback15){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_15);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("300"));
	    	           partId = 300;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_15);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback16){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_16);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("200"));
	    	           partId = 200;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_16);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.manback17){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_17);	
	    	           ((TextView)findViewById(R.id.manbackvalue)).setText(Misc.getPartValue().get("200"));
	    	           partId = 200;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_back_17);
	    	        	search();
	    	        }
	    	}
    	
			// Returning false leaves the event to the button's own touch handling as well. As a
			// clickable ImageButton it keeps receiving the gesture, so ACTION_UP still arrives
			// here after ACTION_DOWN.
			return false;
		}
	
		
	}
	/**
	 * Front-diagram counterpart of OnTouchBackPart. It follows the same press-to-select,
	 * release-to-search pattern but writes to manvalue. Its flip button shows child 1, and its
	 * region buttons use the over_0NN and man_NN images.
	 */
	private class OnTouchPart implements ImageButton.OnTouchListener{

		/**
		 * Each id maps to the same code as the back button with the same number. So man3 and
		 * manback3 both give 900, and the two diagrams share the twelve codes 100 to 1200.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			ImageButton c=((ImageButton)v);
			// The front page's flip button only swaps its image and switches pages; partId keeps
			// its previous value.
			if(c.getId()==R.id.man19){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.page_02_btn_02_a);
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.page_02_btn_02);
	    	        	// Child 1 is the back diagram, added by initBack after the front.
	    	        	frame.setDisplayedChild(1);
	    	        }
	    	}else	if(c.getId()==R.id.man20){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.page_02_btn_03_a);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("1200"));
	    	           partId = 1200;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.page_02_btn_03);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man1){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_001);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("1100"));
	    	           partId = 1100;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_01);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man2){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_002);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("1000"));
	    	           partId = 1000;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_02);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man3){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_003);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("900"));
	    	           partId = 900;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_03);	
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man4){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_004);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("600"));
	    	           partId = 600;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_04);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man5){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_005);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("900"));
	    	           partId = 900;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_05);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man6){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_006);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("700"));
	    	           partId = 700;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_06);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man7){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_007);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("500"));
	    	           partId = 500;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_07);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man8){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_008);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("700"));
	    	           partId = 700;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_08);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man9){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_009);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("800"));
	    	           partId = 800;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_09);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man10){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_010);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("400"));
	    	           partId = 400;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_10);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man11){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_011);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("800"));
	    	           partId = 800;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_11);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man12){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_012);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("100"));
	    	           partId = 100;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_12);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man13){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_013);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("100"));
	    	           partId = 100;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_13);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man14){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_014);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("300"));
	    	           partId = 300;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_14);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man15){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_015);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("300"));
	    	           partId = 300;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_15);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man16){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_016);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("200"));
	    	           partId = 200;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_16);
	    	        	search();
	    	        }
	    	}else	if(c.getId()==R.id.man17){
	    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	           c.setImageResource(R.drawable.over_017);	
	    	           ((TextView)findViewById(R.id.manvalue)).setText(Misc.getPartValue().get("200"));
	    	           partId = 200;
	    	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	    	        	c.setImageResource(R.drawable.man_17);
	    	        	search();
	    	        }
	    	}
    	
			// Returning false here works as in the back listener: the button's own handling still
			// runs and the release still reaches this method.
			return false;
		}
	}

}
