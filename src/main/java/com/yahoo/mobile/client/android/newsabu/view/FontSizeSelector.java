/*
 * A three-button font size picker. A tap marks that button selected, passes the size to an
 * optional FontSizeListener, and then logs a Set_Font_Size analytics event with the size and the
 * current screen name. setFontSize runs the same select-and-notify path without logging, so a
 * caller can show an initial size. The static handle and log helpers only pass the call on to the
 * given instance.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.util.Yi13nUtils;

public class FontSizeSelector extends LinearLayout{
    private final static String TAG = "FontSizeSelector";

    /**
     * Size codes run from 0 to 2. FONT_SIZE_DETAIL has the same value as FONT_SIZE_MEDIUM, so it
     * selects the medium button.
     */
    public static final int FONT_SIZE_SMALL = 0;
    public static final int FONT_SIZE_MEDIUM = 1;
    public static final int FONT_SIZE_DETAIL = 1;
    public static final int FONT_SIZE_LARGE = 2;

    private Button bSmallFont;
    
    private Button bMediumFont;
    
    private Button bLargeFont;
    
    private FontSizeListener fontSizeListener;
    
    
    /**
     * Both constructors inflate the popup layout and then look up the buttons, so initRes always
     * finds them.
     */
    public FontSizeSelector( Context context ) {
        super( context );
        inflate( context, R.layout.popup_font_size, this );
        
        initRes();
    }

    
    public FontSizeSelector( Context context, AttributeSet attrs ) {
        super( context, attrs );
        inflate( context, R.layout.popup_font_size, this );
        
        initRes();
    }


    private void initRes() {
        
        bSmallFont  = (Button)findViewById( R.id.bSmallFont );
        bMediumFont = (Button)findViewById( R.id.bMediumFont );
        bLargeFont  = (Button)findViewById( R.id.bLargeFont );

        // Each button first updates the selection and the listener, and then logs. A listener that
        // throws stops the log.
        bSmallFont.setOnClickListener( new OnClickListener() {
            
            @Override
            public void onClick( View v ) {
                handleFontSizeClick( FontSizeSelector.this, FONT_SIZE_SMALL );
                logFontSizeClick( FontSizeSelector.this, FONT_SIZE_SMALL );
            }
        } );

        bMediumFont.setOnClickListener( new OnClickListener() {
            
            @Override
            public void onClick( View v ) {
                handleFontSizeClick( FontSizeSelector.this, FONT_SIZE_MEDIUM );
                logFontSizeClick( FontSizeSelector.this, FONT_SIZE_MEDIUM );
            }
        } );

        bLargeFont.setOnClickListener( new OnClickListener() {
            
            @Override
            public void onClick( View v ) {
                handleFontSizeClick( FontSizeSelector.this, FONT_SIZE_LARGE );
                logFontSizeClick( FontSizeSelector.this, FONT_SIZE_LARGE );
            }
        } );
    }


    public static void handleFontSizeClick( FontSizeSelector self, int size ) {
        self.onFontSizeSelected( size );
    }
    
    
    public static void logFontSizeClick( FontSizeSelector self, int size ) {
        self.logYI13NClickFontSize( size );
    }
    
    
    /**
     * The size is logged as its int code; for example, large is logged as 2.
     */
    private void logYI13NClickFontSize(int size) {
        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
        params.addToStore("fontsize", size);
        params.addToStore("sn", Yi13nUtils.getScreenName());
        Yi13nUtils.logEvent("Set_Font_Size", true, params);
    }


    /**
     * Buttons are updated before the listener runs, so the listener sees the new selection.
     */
    private void onFontSizeSelected( int size ) {
        selectFontSizeButton( size );
        if ( null != fontSizeListener ) {
            fontSizeListener.onSelected( size );
        }
    }
    
    
    /**
     * Exactly one button is selected for sizes 0 to 2; any other value deselects all three.
     */
    private void selectFontSizeButton( int size ) {
        bSmallFont.setSelected( size == FONT_SIZE_SMALL );
        bMediumFont.setSelected( size == FONT_SIZE_MEDIUM );
        bLargeFont.setSelected( size == FONT_SIZE_LARGE );
    }
    
    
    /**
     * Notifies the listener like a tap does, but records no analytics event.
     */
    public void setFontSize( int size ) {
        onFontSizeSelected( size );
    }
    
    
    /**
     * Passing null stops notifications; taps still update the buttons and log.
     */
    public void setFontSizeListener( FontSizeListener listener ) {
        fontSizeListener = listener;
    }


    public interface FontSizeListener{
        void onSelected( int size );
    }

}
