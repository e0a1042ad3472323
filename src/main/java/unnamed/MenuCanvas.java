/*
 * Full-screen menu canvas that draws a framed list box over a background or overlay screen, with a
 * soft-key command bar along the bottom. A show call (showMenu, showList, showDialog, showMessage,
 * showText) first resets the state, then stores the titles and items, and then runs layoutItems to
 * fix the selection, the scroll position and how many lines fit. Items with one newline are split
 * into two display lines, and itemIndexMap records how each display line maps back to its item.
 * Key presses either go to the MIDlet as commands (soft keys, fire, left, right) or move the
 * selection. paint draws the background, then the list via drawList, then the command bar.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import com.ixvovio.game.GameMIDletDEER;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * handle menu sets that have a left/right soft key context like most menu-driven programs.
 */
public class MenuCanvas extends FullCanvas
{
    private GameMIDletDEER midlet;
    /**
     * Shared loader used for the background and the two arrow icons.
     */
    private ResourceLoader resourceLoader; // reference to main resourceLoader

    private int backgroundId, backgroundOffset;
    private String[] titles;
    /**
     * Only the labels are drawn here; the soft keys hand these commands to the MIDlet.
     */
    private Command rightCommand, leftCommand; //soft key commands

    private Image background;
    /**
     * Set by markHidden and cleared the next time paint draws a background; while set, setCommands
     * skips its repaint.
     */
    private boolean hidden;
    public int scrollHint = 0;

    /**
     * width is the canvas width; barY is where the 18-pixel command bar begins, and the list area
     * ends there.
     */
    public int width, barY; // top of commands bar.
    private int lineHeight;
    private Font itemFont;
    private Font barFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );
    /**
     * When set, paint draws this screen in place of the background image.
     */
    public GameScreen overlay = null;
    /**
     * Holds 15 slots, so splitLines accepts at most 15 display lines; more throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] itemIndexMap = new int[15];
    /**
     * Number of items that splitLines split into two lines; DOWN navigation subtracts it from the
     * last selectable index.
     */
    private int extraLines;
    private Image iconLeft, iconRight;
    /**
     * Used to place the settings arrows beside the highlighted item: iconWidth sets the text
     * indent, and iconHalfHeight gives the vertical offset.
     */
    private int iconWidth, iconHalfHeight;

    /**
     * initializes the menu canvas and loads its resources
     * (a menu must still be shown with showMenu/showDialog).
     * @param midlet
     * @param r 
     */
    public MenuCanvas( GameMIDletDEER midlet, ResourceLoader r )
    {
        this.midlet = midlet;
        this.resourceLoader = r;
        this.backgroundId = -1;
        this.backgroundOffset = 0;
        this.selected = 0;
        this.background = null;
        this.itemFont = this.midlet.defaultFont;
        lineHeight = itemFont.getHeight();
        titles = new String[2];

        // The bar height of 18 must match the constant used in drawCommandBar.
        barY = getHeight() - 18;
        width = getWidth();
        
        iconLeft = resourceLoader.getImage(75);
        iconRight = resourceLoader.getImage(76);
        iconWidth = iconLeft.getWidth();
        iconHalfHeight = iconLeft.getHeight() >> 1;

        // Runs layoutItems once with no items, so the list geometry is valid before any menu is
        // shown.
        setLayout( 10 + GameScreen.viewX, 10, true, 0, 0xE8E800, 0xFF0000 );
    }

    public void setBackgroundId( int nBackgroundId )
    {
        setBackgroundIndex( nBackgroundId, 0 );
    }

    /**
     * The cached image is dropped only when the id changes and is then reloaded here; a negative
     * id leaves no background. The offset moves the list down in layoutItems.
     */
    public void setBackgroundIndex( int nBackgroundId, int offset )
    {
        if ( nBackgroundId != backgroundId )
        {
            background = null;
        }
        backgroundId = nBackgroundId;
        backgroundOffset = offset;

        // load background image from resources as needed
        if ( background == null && backgroundId >= 0 )
        {
            background = resourceLoader.getImage( backgroundId );
        }
    }

    /**
     * set soft key commands (for display)
     * @param c1 command for right softkey
     * @param c2 command for left softkey
     */
    public void setCommands( Command c1, Command c2 )
    {
        this.rightCommand = c1;
        this.leftCommand = c2;
        // No repaint when both commands are null (as in reset) or the canvas is marked hidden.
        if ( ( c1 != null || c2 != null ) && !this.hidden )
        { // redraw
            repaint();
        }
    }

    public void markHidden()
    {
        hidden = true;
    }

    /**
     * Layering is background or overlay first, then the list (only when open), and the command bar
     * last so nothing covers it.
     */
    public void paint( Graphics g )
    {
        // background
        g.setClip( GameScreen.viewX, GameScreen.viewY, width, barY );

        if ( overlay != null )
        {
            g.setClip( GameScreen.viewX, GameScreen.viewY, width, barY );
            overlay.active = true;
            overlay.paint( g );
        }
        else if ( background != null )
        {
            hidden = false; // made visible

            // The image loaded by setBackgroundIndex is not drawn here; this check only picks
            // between this call and the overlay.
            HuntScreen.drawBackground( g, 0, 0, width, barY );
        }

        // selection box, titles, scroll bar
        if ( isOpen() )
        {
            drawList( g );
        }

        drawCommandBar( g );
    }

    private void drawCommandBar( Graphics g )
    {
        // commands at bottom
        g.setClip( 0, 0, 640, 480 );
        // MIDP setColor ignores the top byte, so this is plain black.
        g.setColor( 0xFF000000 );
        g.fillRect( 0, barY, width, 18 );
        g.setFont( barFont ); // system, large, bold
        g.setColor( 0xFFFFFF );
        if ( leftCommand != null )
        {
            // The left command goes at the left edge and the right command is right-aligned at the
            // canvas width, both one pixel above the bottom.
            g.drawString( leftCommand.getLabel(), 1, barY + 18 - 1, Graphics.LEFT | Graphics.BOTTOM );
        }
        if ( rightCommand != null )
        {
            g.drawString( rightCommand.getLabel(), width, barY + 18 - 1, Graphics.RIGHT | Graphics.BOTTOM );
        }
    }

    /**
     * reset the menu's data (makes it hidden & closed)
     */
    public void reset()
    {
        // Clears the titles and items and sets open and visible to false, and its
        // setCommands(null, null) removes both soft keys, so commands must be set again after any
        // show call.
        this.open = false;
        this.visible = false;
        this.items = null;
        this.itemValues = null;
        setCommands( null, null );
        titles[1] = titles[0] = null;
    }

    public void keyReleased( int keyCode )
    {
    }

    public void keyPressed( int keyCode )
    {
        boolean repaint = false;
        // standard API game action
        int gameAction = getGameAction( keyCode );

        // On this screen the keys '1' to '5' choose items 0 to 4 and turn into FIRE at once. This
        // goes through handleGameAction only if the menu is open, since the soft-key branch does
        // not apply to digits.
        if ( midlet.currentScreen == midlet.SCREEN_WEAPONSELECT2 )
        {
            // hotkey selection
            if ( keyCode >= '1' && keyCode <= '1' + 4 )
            { // numeric selection of items 1-5
                int index = keyCode - '1';
                if ( index < items.length )
                {
                    selected = index;
                    gameAction = Canvas.FIRE;
                }
            }
            
        }

        // general key events
        if ( keyCode == -6 || keyCode == -7 )
        { // soft command keys - commandAction
            if ( keyCode == -7 && rightCommand != null )
            {
                midlet.commandAction( rightCommand, this );
            }
            if ( keyCode == -6 && leftCommand != null )
            {
                midlet.commandAction( leftCommand, this );
            }
            repaint = true;
        }
        else if ( isOpen() )
        {
            repaint = handleGameAction( gameAction );
        }
        if ( repaint )
        {
            repaint();
            // Forces the pending paint to finish before the key handler returns.
            serviceRepaints();
        }
    }

    /**
     * selected is an item index, not a display-line index. In list mode it is the first visible
     * line and scrollTop stays 0. Otherwise scrollTop is the selection's row within the window,
     * and selected - scrollTop is the first drawn line.
     */
    private int scrollTop, selected, listWidth, listHeight, visibleCount, listY;
    public boolean[] checked;
    public boolean[] enabledFlags;
    /**
     * When set, row 0 is not selectable: layoutItems starts at 1 and UP stops at 1.
     */
    public int[] values;
    public int defaultSelection;
    /**
     * In non-list mode these are display lines after splitLines, not the caller's array.
     */
    private String[] items; // either source text for wrapped lines (dialog/message), or list items
    private String[] itemValues;
    private int menuX, menuPadding;
    private boolean hasScrollbar;
    private int backColor, highlightColor, accentColor;
    private boolean visible;
    private boolean open; // if menu is populated
    /**
     * Set for dialogs, messages and showList: the list only scrolls and nothing is highlighted.
     */
    private boolean listMode;
    /**
     * Turned on when the title is the same object as the "Settings" literal; it draws arrow icons
     * beside the highlighted item.
     */
    private boolean settingsMode;

    public boolean isOpen()
    {
        return open;
    }

    /**
     * Only interactive menus highlight the selected row and show the angle brackets around a
     * value.
     */
    public boolean isInteractive()
    {
        return open && !listMode;
    }

    /**
     * Must be called before showMenu, because layoutItems reads values and defaultSelection when
     * choosing the first selection; a defaultSelection of -1 means none.
     */
    public void setItemFlags( boolean[] checked, int[] values, boolean[] enabledFlags, int defaultSelection )
    {
        this.checked = checked;
        this.values = values;
        this.enabledFlags = enabledFlags;
        this.defaultSelection = defaultSelection;
    }

    /**
     * show a message.
     * @param message
     */
    public void showMessage( String message )
    {
        showDialog( null, null, message );
    }

    /**
     * show a dialog.
     * @param title
     * @param subtitle
     * @param message
     */
    public void showDialog( String title, String subtitle, String message )
    {
        // Clears any flags left by an earlier menu, so the wrapped lines have no check boxes,
        // values or disabled rows.
        setItemFlags( null, null, null, -1 ); // reset
        reset();
        titles[0] = title;
        titles[1] = subtitle;
        // the settings menu shows arrow icons around the selected item

        if ( titles[0] == null )
        {
            settingsMode = false;
        }
        else if ( titles[0] == "Settings" )
        {
            settingsMode = true;
        }
        else
        {
            settingsMode = false;
        }

        // Wrap width is the canvas width less the margin and padding on both sides, and 8 more
        // pixels when there is a scrollbar. It runs after reset, so the text wraps to the current
        // layout.
        this.items = wrapText( message, width - 2 * ( this.menuX + this.menuPadding ) - ( hasScrollbar ? 8 : 0 ), itemFont );
        this.open = true;
        // List mode keeps layoutItems from splitting the wrapped lines a second time.
        this.listMode = true;
        this.layoutItems();
    }

    /**
     * show a list of text items.
     * @param items
     */
    public void showList( String[] items )
    {
        showMenu( null, null, items, false );
    }

    /**
     * set the title/menu items.
     * @param title
     * @param subtitle
     * @param items
     * @param listMode
     */
    public void showMenu( String title, String subtitle, String[] items, boolean listMode )
    {
        // reset runs before the new titles are stored, because it clears the titles.
        this.reset();
        this.titles[0] = title;
        this.titles[1] = subtitle;
        this.items = items;
        this.itemValues = null;
        // the settings menu shows arrow icons around the selected item
        if ( titles[0] == null )
        {
            settingsMode = false;
        }
        else if ( titles[0] == "Settings" )
        {
            settingsMode = true;
        }
        else
        {
            settingsMode = false;
        }

        this.open = true;
        // When listMode is false, layoutItems splits items containing a newline and replaces
        // this.items with the display lines.
        this.listMode = listMode;
        this.layoutItems();
    }

    /**
     * show a text message.
     * @param text
     */
    public void showText( String text )
    {
        showMessage( text );
    }

    /**
     * optimizes listbox update, just changing item strings and leaving formatting.
     * (assuming item count isn't changing)
     * @param items
     */
    public void updateItems( String[] items )
    {
        // With no items yet it falls back to a full showList. Otherwise it only swaps the strings,
        // keeping the selection, scroll position and visible count, and newlines in them are not
        // split.
        if ( this.items == null )
        {
            showList( items );
        }
        else
        {
            this.open = true;
            this.items = items;
        }
    }

    /**
     * format a list box.
     * @param menuX
     * @param menuPadding
     * @param hasScrollbar
     * @param backColor
     * @param highlightColor
     * @param accentColor
     */
    public void setLayout( int menuX, int menuPadding, boolean hasScrollbar, int backColor, int highlightColor, int accentColor )
    {
        this.menuX = menuX;
        this.menuPadding = menuPadding;
        this.hasScrollbar = hasScrollbar;
        this.backColor = backColor;
        this.highlightColor = highlightColor; // highlight color for selected item
        this.accentColor = accentColor;

        // Runs the layout again so the new margins take effect at once.
        this.layoutItems();
    }

    private void layoutItems()
    {
        if ( values != null )
        {
            // With values, row 0 is skipped, so both selected and scrollTop start at 1.
            selected = 1;
            scrollTop = 1;
        }
        else if ( defaultSelection != -1 )
        {
            scrollTop = selected = defaultSelection;
        }
        else
        {
            scrollTop = selected = 0;
        }
        extraLines = 0;
        listY = GameScreen.viewY;
        if ( backgroundOffset > 0 )
        {
            listY += backgroundOffset;
        }
        // The list fills from listY down to the command bar, less padding above and below. A
        // further line is taken off when commands exist, but show calls reset the commands just
        // before this runs, so that reduction only happens when this runs after commands are set.
        listHeight = barY - listY - menuPadding * 2;
        listWidth = width - menuPadding * 2;
        if ( rightCommand != null || leftCommand != null )
        { // there are visible commands
            listHeight -= ( lineHeight + 2 );
        }

        if ( items != null )
        {
            if ( !listMode )
            {
                // Runs before visibleCount is read, so the count includes the extra display lines.
                splitLines( items );
            }
            visibleCount = items.length;
        }
        int titleLines = 0;
        if ( titles[0] != null )
        {
            titleLines += 1;
            if ( titles[1] != null )
            {
                titleLines += 1;
            }
        }
        // Caps the count at the lines that fit below the titles: for example, with listHeight 150,
        // padding 10, two titles and lineHeight 15, (150 - 20 - 30) / 15 = 6 rows.
        visibleCount = Math.min( visibleCount, ( listHeight - 2 * menuPadding - titleLines * lineHeight ) / lineHeight );
    }

    /**
     * Splits each item at its first newline only; any later newline stays in the second line. For
     * ["A", "B\nC", "D"] the lines become A, B, C, D and itemIndexMap becomes 0, 0, 1, 1. So line
     * - itemIndexMap[line] gives the item index: 0, 1, 1, 2.
     */
    public void splitLines( String[] items )
    {
        Vector newItems = new Vector(); // items containing a newline are split into two display lines
        int index = 0;
        int realIndex = 0;
        extraLines = 0;
        for ( int i = 0; i < items.length; ++i )
        {
            if ( items[i].indexOf( "\n" ) != -1 )
            {
                newItems.addElement( items[i].substring( 0, items[i].indexOf( "\n" ) ) );
                itemIndexMap[index++] = realIndex++;
                newItems.addElement( items[i].substring( items[i].indexOf( "\n" ) + 1, items[i].length() ) );
                itemIndexMap[index++] = realIndex;
                extraLines++;
            }
            else
            {
                itemIndexMap[index++] = realIndex;
                newItems.addElement( items[i] );
            }
        }
        this.items = new String[newItems.size()];
        for ( int i = 0; i < newItems.size(); ++i )
        {
            this.items[i] = ( String )newItems.elementAt( i );
        }
    }

    /**
     * Turns the selected item index into a display-line position. With the map 0, 0, 1, 1, item 2
     * gives 2 + 1 = 3, which is line D. An index past the map returns 0.
     */
    public int getSelectedIndex()
    {
        if ( selected < itemIndexMap.length )
        {
            return selected + itemIndexMap[selected];
        }
        return 0;
    }

    public String getSelectedItem()
    {
        if ( items != null && selected < itemIndexMap.length )
        {
            int line = selected; // the selected item's first display line
            while ( line < items.length - 1 && line - itemIndexMap[line] < selected )
            {
                ++line;
            }
            return items[line];
        }
        return "";
    }

    private boolean handleGameAction( int gameAction )
    {
        boolean repaint = true;
        Command command = null;
        switch ( gameAction )
        {
            default:
                repaint = false;
                break;
            // The first selectable row is 1 when values are shown, and 0 otherwise.
            case Canvas.UP:
                int firstSelectable = 0;
                if ( values != null )
                {
                    ++firstSelectable;
                }
                if ( enabledFlags != null )
                {
                    // scroll to previous enabled item (or wrap to last, if at first)
                    for ( int i = 1; i <= items.length; ++i )
                    {
                        if ( selected == firstSelectable )
                        {
                            selected = items.length - 1;
                        }
                        else
                        {
                            --selected;
                        }
                        if ( enabledFlags[selected] )
                        {
                            break;
                        }
                    }
                    scrollTop = selected;
                }
                else if ( selected > firstSelectable )
                {
                    --selected;
                    if ( !listMode )
                    {
                        // Outside list mode the highlight's row in the window moves up with the
                        // selection until it reaches the top.
                        if ( scrollTop > 0 )
                        {
                            --scrollTop;
                        }
                    }
                }
                break;
            case Canvas.DOWN:
                int lastItem = items.length - 1 - extraLines; // last item that may be selected
                if ( listMode )
                {
                    lastItem -= ( visibleCount - 1 );
                }
                if ( enabledFlags != null )
                {
                    // scroll to next enabled item (or back to first, if at end)
                    for ( int i = 1; i <= items.length; ++i )
                    {
                        if ( selected == items.length - 1 )
                        {
                            selected = 0;
                        }
                        else
                        {
                            ++selected;
                        }
                        if ( enabledFlags[selected] )
                        {
                            break;
                        }
                    }
                    scrollTop = selected;
                }
                else if ( selected < lastItem )
                {
                    ++selected;
                    if ( !listMode )
                    {
                        // The highlight moves down within the window until its last usable row;
                        // after that the window scrolls instead.
                        if ( scrollTop < ( visibleCount - 1 ) - extraLines )
                        {
                            ++scrollTop;
                        }
                    }
                }
                break;
            case Canvas.FIRE:
                command = midlet.okCommand;
                // No repaint here, since the OK command's handler decides what to show next.
                repaint = false;
                break;
            // Left and right go to the MIDlet as decrement and increment commands, used to change
            // values beside items.
            case Canvas.LEFT:
                command = midlet.decrementCommand;
                break;
            case Canvas.RIGHT:
                command = midlet.incrementCommand;
                break;
        }
        if ( command != null )
        {
            midlet.commandAction( command, this );
        }
        return repaint;
    }

    private void drawList( Graphics g )
    {
        int cb = g.getColor();
        Font f = g.getFont();
        g.setFont( itemFont );
        g.setClip( menuX, menuX + listY, listWidth, listHeight );
        g.setColor( backColor );
        g.fillRect( menuX, menuX + listY, listWidth, listHeight );
        // frame
        g.setColor( 0x509000 );
        g.drawRect( menuX, menuX + listY, listWidth - 1, listHeight - 1 );

        g.setClip( menuX, menuX + listY, listWidth - 2, listHeight - 2 );
        // In list mode this is simply selected; otherwise it is the line at the top of the window.
        int firstItem = selected - scrollTop;
        int end = Math.min( selected - scrollTop + visibleCount, items.length );

        int x = menuX + menuPadding;
        // Right edge for value text, mirroring the left text inset.
        int valuesX = width - x - 2;
        if ( checked != null )
        {
            // Moves the text right by one line height so a check box fits to its left.
            x += lineHeight; // leave room for check boxes
        }
        int y = menuX + listY;
        // header
        int ladv = lineHeight - 1;
        if ( titles[0] != null )
        {
            g.setFont( itemFont );
            drawOutlinedText( g, titles[0], width >> 1, y + 5, 0xFF0000, 0, Graphics.TOP | Graphics.HCENTER );
            y += ( ladv + 5 );
            if ( titles[1] != null )
            {
                drawOutlinedText( g, titles[1], width >> 1, y, 0xFF0000, 0, Graphics.TOP | Graphics.HCENTER );
                y += ladv;
            }
        }

        y += menuPadding;
        String s = null;

        for ( int i = firstItem; i < end; ++i )
        {
            int color;
            // Line i belongs to the selected item when i - itemIndexMap[i] equals selected, so
            // both lines of a split item are highlighted.
            if ( isInteractive() && i - itemIndexMap[i] == selected )
            {
                color = highlightColor;
            }
            else if ( listMode )
            {
                color = ( listMode ? accentColor :
                          highlightColor );
            }
            else
            {
                // In menus with enabled flags, disabled rows are drawn in a light grey.
                color = ( enabledFlags != null ?
                          ( enabledFlags[i] ? accentColor :
                            0xD0D0D0 ) : accentColor );
            }
            if ( checked != null )
            { // check box, crossed when checked
                int cbdim = lineHeight - 3;
                int cbx = x - lineHeight;
                int cby = y;
                g.setColor( color );
                g.drawRect( cbx + 1, cby + 1, cbdim, cbdim );
                if ( checked[i] )
                {
                    g.drawLine( cbx + 1, cby + 1, cbx + 1 + cbdim, cby + 1 + cbdim );
                    g.drawLine( cbx + 1 + cbdim, cby + 1, cbx + 1, cby + 1 + cbdim );
                }
            }
            int prevX = x;
            if ( settingsMode )
            {
                if ( color == highlightColor )
                {
                    g.drawImage( iconLeft, x, y + iconHalfHeight - 2, Graphics.TOP | Graphics.LEFT );
                }
                // The text is always indented by the icon width plus 2 in settings mode, so rows
                // line up whether or not the arrows are drawn; x is restored after each row.
                x += ( iconWidth + 2 );
            }
            drawOutlinedText( g, items[i], x, y, color, 0, Graphics.TOP | Graphics.LEFT );
            if ( settingsMode )
            {
                if ( color == highlightColor )
                {
                    g.drawImage( iconRight, x + ( 2 + itemFont.stringWidth( items[i] ) ), y + iconHalfHeight - 2, Graphics.TOP | Graphics.LEFT );
                }
                x = prevX;
            }

            if ( values != null )
            { // draw # values next to item names
                s = null;
                if ( isInteractive() && i - itemIndexMap[i] == selected )
                {
                    // The selected row's number gets angle brackets, and other rows get spaces of
                    // equal width, so right-aligned values stay in column.
                    s = "< " + values[i] + " >";
                }
                else
                {
                    s = "   " + values[i] + "   ";
                }
                drawOutlinedText( g, s, valuesX, y, color, 0, Graphics.TOP | Graphics.RIGHT );
            }
            if ( itemValues != null )
            { // draw value strings next to item names
                drawOutlinedText( g, itemValues[i], valuesX, y, color, 0, Graphics.TOP | Graphics.RIGHT );
            }
            y += lineHeight;
        }
        // scrollbar
        if ( items.length > visibleCount )
        {
            if ( hasScrollbar )
            {
                int sbarx = menuX + listWidth - 5;
                int sbary = menuX + listY + 5;
                int sbarw = 2;
                int sbarh = listHeight - 10;
                // Thumb offset and size are in proportion to the line count. For example, a bar of
                // 140 pixels, 20 lines, 6 visible and a first item of 7 give an offset of 49 and a
                // thumb of 42 pixels, drawn 2 pixels taller.
                int soff = ( firstItem * ( sbarh ) ) / items.length;
                int sbarth = ( visibleCount * ( sbarh ) ) / items.length;
                g.setColor( highlightColor );
                g.fillRect( sbarx, sbary, sbarw, sbarh );
                g.setColor( accentColor );
                g.fillRect( sbarx, sbary + soff, sbarw, sbarth + 2 );
            }
        }

        // Puts back the caller's font and color, and a clip above the command bar.
        g.setClip( 0, 0, width, barY );
        g.setFont( f );
        g.setColor( cb );
    }

    /**
     * performs word wrap on text with the specified font and width
     * @param text string to perform word wrap on
     * @param width pixel width to wrap text at
     * @param f Font used to split words
     * @return The submitted string split along newlines and with words split to fit within width, using f font info
     */
    public static final String[] wrapText( String text, final int width, final Font f )
    {
        int widthOfLine = 0; // Width (in pixels) so far for current line
        int lastSpace = 0;
        int currentLineStart=0;

        int len = text.length();
        // The starting capacity is a guess at the number of lines; width must be positive, or this
        // division throws ArithmeticException.
        Vector wrappedStrings = new Vector( f.stringWidth( text ) / width, 4 );

        int i = 0;
        while ( i < len )
        {
            // Adds character widths until the total exceeds width, a newline is met or the text
            // ends. The character that crosses the limit is included, and the back-up below
            // removes it.
            while ( widthOfLine <= width && i < len
                    && text.charAt( i ) != '\n' )
            {
                widthOfLine += f.charWidth( text.charAt( i ) );
                ++i;
            }

            int lineStart = i; // end of current line ( or last if EOF )
            if ( i < len )
            {
                if ( text.charAt( i ) != '\n' )
                { // not EOF, not end of line
                    // Backs up to the last space that is not before the line's start. The space
                    // itself is left off this line, and the next line begins after it.
                    while ( i >= currentLineStart && text.charAt( i ) != ' ' )
                    { // back up to the last space on the current line
                        --i;
                    }
                }

                if ( i >= currentLineStart )
                { // found last breakable point on current line
                    lineStart = i + 1; // next line starts after current line
                }
                else
                {
                    // With no space on the line, the word is cut where the scan stopped.
                    i = lineStart; // had no space, end here (force line break!)
                }
            }
            
            // A newline right at the line start gives an empty line. For "ab cd ef" with 6-pixel
            // characters and width 30, this yields "ab cd" and then "ef".
            wrappedStrings.addElement( currentLineStart == i ? "" : text.substring( currentLineStart, i ) );
            i = lineStart;
            currentLineStart = lineStart;
            widthOfLine = 0;
        }

        String[] strs = new String[wrappedStrings.size()];
        for ( int j = 0; j < strs.length; ++j )
        {
            strs[j] = ( String )wrappedStrings.elementAt( j );
        }
        return strs;
    }

    /**
     * draw a string with the chars outlined in the edge color.
     * @param g
     * @param s
     * @param x
     * @param y
     * @param front
     * @param edge
     * @param align
     */
    public static void drawOutlinedText( Graphics g, String s, int x, int y, int front, int edge, int align )
    {
        // Draws the text in the edge color at the eight positions around (x, y), going clockwise
        // from the top left, then in the front color at (x, y) itself. That leaves a one-pixel
        // outline on each side.
        g.setColor( edge );
        x--;
        y--;
        g.drawString( s, x, y, align );
        x++;
        g.drawString( s, x, y, align );
        x++;
        g.drawString( s, x, y, align );
        y++;
        g.drawString( s, x, y, align );
        y++;
        g.drawString( s, x, y, align );
        x--;
        g.drawString( s, x, y, align );
        x--;
        g.drawString( s, x, y, align );
        y--;
        g.drawString( s, x, y, align );
        g.setColor( front );
        x++;
        g.drawString( s, x, y, align );
    }
}
