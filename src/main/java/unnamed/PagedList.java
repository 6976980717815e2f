package unnamed;

/**
 * Renders and navigates large row collections page by page.
 *
 * <p>Stores row metrics, maintains the active window of visible items and drives
 * rendering through {@link ListScreen}. Supports optional label columns and
 * offset positioning.</p>
 */
public final class PagedList {
    /** Owning screen that provides rendering resources. */
    public ListScreen owner;                 
    /** Cached heights for every row. */
    public int[] rowHeights;                      
    /** Dataset backing the list. */
    public byte[][] itemData;
    
    /** Index of the last fully rendered row in the current window. */
    public int lastIndex;
        
    /** Index of the currently selected row. */ 
    public int selectedIndex = 0;
    /** Accumulated row height while refitting the visible window. */
    public int topOffset; 
    /** Total heights summed across all rows. */
    public int totalHeight;                       
    /** Loop counter used while extending the visible window. */
    public int scrollStep = 0;
    /** Cursor used while drawing the list. */
    public int cursorY;
    /** Index of the first row rendered in the current window. */
    public int firstIndex;
    public int remainderHeight;               
    public int leftX;
    public int contentX;  
    /** Horizontal pixel offset applied while measuring rows. */
    public int contentOffsetX = 0;   
    public int rowSpacing;
    /** Minimum height of a row. */
    public int minRowHeight = 0;          
    public int listEndY;
    public int areaHeight;
    public int rightBound; 
    /* labels stuff */
    public byte[] labelValues;
    public int labelMode;
    /**
     * Creates a list covering the full screen below the owner's header.
     */
    public PagedList(ListScreen owner, byte[][] items, int x, int y, int h, int right) {
        this.owner = owner;
        
        itemData = items;
        layout(this.owner.marginX, x, y, h, right);
        measureRows();
    }
    
    /**
     * Creates a list that includes a narrow label column on the left.
     */
    public PagedList(ListScreen owner, byte[][] items, int x, int y, int h, int right,
                byte[] labels, int leftOffset) {
        this.owner = owner;
        itemData = items;
        labelMode = 1;
        labelValues = labels;
        leftX = this.owner.marginX;
        layout(this.owner.marginX + leftOffset * this.owner.metrics.lineHeight,x,y,h,right);
        measureRows();
    }
    private void layout(int x, int spacing, int y, int h, int right) {
        owner.contentSize = 0;
        this.cursorY = y;
        this.contentX = x;
        this.rowSpacing = spacing;
        this.listEndY = y;
        this.areaHeight = h;
        this.rightBound = right;  

        // The owner's layout replaces the passed bounds; x already comes from the owner's margin,
        // moved right past the label column when there is one.
        this.contentX = x;
        
        this.rowSpacing = this.owner.marginY;
        
        this.listEndY = this.owner.bodyTop + this.owner.marginY;             
        
        this.areaHeight = (this.owner.bodyHeight - this.owner.marginY);           
        this.rightBound = this.owner.rightBound;

    }


    private void measureRows() {
        rowHeights = new int[itemData.length];
        
        totalHeight = 0; 
        for (int i = 0; i < rowHeights.length; i++) {            
            // Row height is the number of wrapped lines times the line height, then raised to
            // minRowHeight; with 3 lines and a 12 pixel line height a row is 36.
            rowHeights[i] = owner.textPainter.measure(itemData[i], 
                                            rightBound, contentOffsetX + contentX) 
                                            * owner.metrics.lineHeight;                
            if (rowHeights[i] < minRowHeight) rowHeights[i] = minRowHeight;
            totalHeight += rowHeights[i];

        }
        // In layout mode 1 every row is forced to three lines high after measuring, so totalHeight
        // still holds the measured sum rather than these fixed heights.
        if (owner.phase == 1) { 
            owner.contentSize = 0;
            for (int i = 0; i < rowHeights.length; i++) {            
                rowHeights[i] = 3 * owner.metrics.lineHeight;                         
            }
        
        
        }
        firstIndex = 0;
        computeVisibleRange();
        
        
        owner.scrollOffset = 0;
        // Scroll marker height is the view height shared evenly among rows, at least 1; the
        // leftover pixels go into remainderHeight and are spread across selections in draw.
        owner.scrollTarget = owner.bodyHeight / rowHeights.length;
        if (owner.scrollTarget == 0) owner.scrollTarget = 1;
            
            
        remainderHeight = owner.bodyHeight - (rowHeights.length * owner.scrollTarget);
        
        

        draw();     
    }
    
    
    public final void draw() {
        // Content size assumes all rows match row 0, which holds in layout mode 1; an empty
        // itemData gives an index error. It is set on every draw because a text opened from this
        // list leaves its own size there, and the gap below is worked out from it.
        owner.contentSize = (rowHeights[0] + contentX) * rowHeights.length;

        owner.scrollTarget = owner.bodyHeight / rowHeights.length;
        if (owner.scrollTarget == 0) owner.scrollTarget = 1;
        // Example: viewHeight 100 with 3 rows gives a marker of 33 and remainder 1, so selecting
        // row 2 places it at 66 + 2*1/3 = 66.
        owner.scrollOffset = selectedIndex * owner.scrollTarget;
        if (remainderHeight != 0)
            owner.scrollOffset += selectedIndex * remainderHeight / rowHeights.length;

        System.out.println(" " + rowHeights.length + " "
                        + owner.bodyHeight + " "
                        + remainderHeight);

        System.out.println("Список выведен"
                        + ".tp=" + firstIndex
                        + "t=" + selectedIndex
                        + " kp=" + lastIndex
                        + " h4=" + topOffset);

        owner.graphics.setColor(255, 255, 255);
        
        if (owner.state > 1) 
            owner.graphics.fillRect(0, owner.bodyTop, 
                                    owner.screenWidth, owner.bodyHeight); 
        else if (owner.state == 1)
            owner.clearArea();
        
        owner.graphics.setColor(189, 189, 189);
        cursorY = listEndY;
        for (int i = firstIndex; i < (lastIndex + 1); i++) {       

            if (owner.state == 1) {
                // The vertical gap centres the block of rows in the view and is clamped at zero
                // when the rows overflow, so text never starts above listEndY.
                int gap =
                (owner.bodyHeight 
                - ((rowHeights[0] + rowSpacing) * rowHeights.length)
                - listEndY) / 2;
                                 
                if (gap < 0) gap = 0;                

                System.out.println("g1=" + gap
                                   + "sh=" + owner.bodyHeight 
                                   + "s=" + ((rowHeights[0] + contentX) * rowHeights.length)
                                   + "h2=" +  listEndY);

                
                // Only the selected row uses the focused painter; the others use the label
                // painter, so the selection shows without a separate highlight pass.
                if (i == selectedIndex) {                

                        owner.focusedPainter.draw(itemData[i], 
                                owner.font, 1,
                                cursorY + gap,
                                0,
                                contentX + contentOffsetX, rightBound, 
                                listEndY + owner.bodyHeight);

               }
               else {                
                    owner.labelPainter.draw(itemData[i], 
                    owner.font, 1, cursorY + gap,
                        0,
                        contentX + contentOffsetX, 
                        rightBound, 
                        listEndY + owner.bodyHeight);
                    
               }
            } else if (owner.state > 1) {                
                int gap =
                (owner.bodyHeight 
                - owner.contentSize
                - listEndY) / 2;                                 
                if (gap < 0) gap = 0;
                if (i == selectedIndex) {                

                        owner.arrowsImages.drawFrame(owner.graphics, 
                                0,
                                (contentX - owner.arrowsImages.frameWidth(0)) / 2, 
                                cursorY + gap + (rowHeights[i] - owner.arrowsImages.frameHeight(0)) / 2);
                        owner.textPainter.draw(itemData[i], 
                                owner.font, 0,
                                cursorY + gap,
                                0,
                                contentX + contentOffsetX, rightBound, 
                                listEndY + owner.bodyHeight);                
               }
               else {                
                    owner.textPainter.draw(itemData[i], 
                    owner.font, 0, cursorY + gap,
                                0,
                        contentX + contentOffsetX, 
                        rightBound, 
                        listEndY + owner.bodyHeight);
                    
               }
               
               owner.drawScrollbar();
            }
            if (labelMode == 1) {
                owner.labelPainter.draw(""+LabelFormatter.format(labelValues[i]), 
                    owner.font, 0, 
                    cursorY, 
                    0, 
                    leftX, rightBound, cursorY + rowHeights[i] + rowSpacing);                 
                owner.graphics.setColor(0xCC, 0xCC, 0xCC);
                // Two cell outlines are drawn for each row, the label column and the content
                // column, each widened by half the row spacing so neighbouring rows share their
                // borders.
                owner.graphics.drawRect(leftX-leftX/2, cursorY - rowSpacing/2, contentX - leftX, rowHeights[i] + rowSpacing);
                owner.graphics.drawRect(contentX-leftX/2, cursorY - rowSpacing/2, rightBound - contentX + leftX/2, rowHeights[i] + rowSpacing);
                owner.graphics.setColor(255, 255, 255);
            
            }
            
            // Rows are laid out top to bottom from listEndY, each taking its own height plus the
            // spacing between rows.
            cursorY += rowHeights[i] + rowSpacing;           
            
        }        

        owner.graphics.setColor(255, 255, 255);
        
    }
    /**
     * Resets the selection to the first row and finds the last row whose running height, including
     * spacing, still fits in areaHeight.
     */
    private void computeVisibleRange() {
        selectedIndex = 0;
        lastIndex = selectedIndex;
        
        int heightSum = 0;
        int i = 0;                           

        // The loop stops at the last index, so lastIndex never passes the end of the array; the
        // check below drops the final row when it does not fit whole.
        while (heightSum + rowHeights[i] + rowSpacing <= (areaHeight)) {                    

            heightSum += rowHeights[i] + rowSpacing;
            if (i < rowHeights.length - 1) i++;
            if (i == rowHeights.length - 1) break;

        }
        lastIndex = i;
        if (heightSum + rowHeights[lastIndex] + rowSpacing > areaHeight) {
            lastIndex--;
        }

        // A single row is always shown even when taller than the area.
        if (rowHeights.length == 1) {
            firstIndex = 0;
            lastIndex = 0;
        }
    }
    /**
     * Direction 1 pages forward starting at the row after the current window; direction 2
     * pages back, and on reaching the top it recomputes the first window and steps once.
     */
    public final void moveSelection(int direction) {
        if (direction == 1) {
        if (lastIndex >= rowHeights.length) return;

            firstIndex = lastIndex + 1;
            
            
            selectedIndex = lastIndex + 1;
            adjustWindow(direction);

            
            
        } else if (direction == 2) {

            if (lastIndex >= rowHeights.length) return;            

            lastIndex = firstIndex - 1;
            selectedIndex = lastIndex;                
            adjustWindow(direction);
            if (firstIndex != 0) return;
            computeVisibleRange();                       
            adjustWindow(direction - 1);
            
            

        }

    }


	public final void adjustWindow(int direction) {

        
        // Moving down past the last row wraps to the first window; otherwise the selection
        // advances inside the window or the window slides down by one row.
        if (direction == 2) {
            
            if (selectedIndex == rowHeights.length - 1) {
                firstIndex = 0;
                computeVisibleRange();
            
            } else if (selectedIndex < lastIndex) {
                selectedIndex++;
            } else 
            if (lastIndex < rowHeights.length - 1) {
                lastIndex++;
                selectedIndex++;                
         
                int i = lastIndex;
                topOffset = 0;

                // Row heights are added backwards from the new last row to find the earliest first
                // row that still lets the window fit in areaHeight.
                while (topOffset + rowHeights[i] + rowSpacing <= areaHeight) {                    
                    topOffset += rowHeights[i] + rowSpacing;
                    i--;

                    if (i == -1) break;
                }                
                firstIndex = i + 1;

                // Up to three more following rows are added after refitting, each only if it still
                // fits in the remaining height.
                for (scrollStep = 0; scrollStep < 3; scrollStep++) {
                    if (lastIndex < rowHeights.length - 1
                        && topOffset + rowHeights[lastIndex + 1] + rowSpacing <= areaHeight) {
                            lastIndex++;
                            topOffset += rowHeights[lastIndex] + rowSpacing; 
                    }
                
                }
       
            }

        }
        if (direction == 1) {
            // Moving up from the first row wraps to the end: the selection is set one past the
            // last row so the step below moves it onto the last row.
            if (selectedIndex == 0) {
                
                lastIndex = rowHeights.length - 1;
                selectedIndex = rowHeights.length;                                
                firstIndex = rowHeights.length - 1;
                
                int i = lastIndex;
                topOffset = 0;
                
                while (topOffset + rowHeights[i] + rowSpacing <= areaHeight) {                    
                    topOffset += rowHeights[i] + rowSpacing;
                    i--;

                    if (i == -1) break;
                }                
                firstIndex = i + 1;
                for (scrollStep = 0; scrollStep < 3; scrollStep++) {
                    if (lastIndex < rowHeights.length - 1
                        && topOffset + rowHeights[lastIndex + 1] + rowSpacing <= areaHeight) {
                            lastIndex++;
                            topOffset += rowHeights[lastIndex] + rowSpacing; 
                    }
                
                }                
            }

            if (selectedIndex > firstIndex) {
                selectedIndex--;
            } 
            else if  (firstIndex > 0) {
                firstIndex--;
                selectedIndex--;
                int i = firstIndex;
                int heightSum = 0;
                
                // After moving the window up one row, rows are added downward from the new first
                // row until the area is full or the rows run out, and lastIndex is set to the last
                // row that fit.
                while (heightSum + rowHeights[i] + rowSpacing <= areaHeight) {                    
                    heightSum += rowHeights[i] + rowSpacing;                    
                    i++;
                    if (i == rowHeights.length) break;
                    
                }
                lastIndex = i - 1;

                for (scrollStep = 0; scrollStep < 3; scrollStep++) {
                    if (firstIndex > 0
                        && heightSum + rowHeights[firstIndex - 1] + rowSpacing <= areaHeight) {
                            
                            firstIndex--;
                            heightSum += rowHeights[firstIndex] + rowSpacing; 
                    }
                
                }

            }

        }
        draw();                


	}



}
