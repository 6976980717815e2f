package unnamed;

/**
 * Small reusable scrolling pane that renders text into a viewport.
 *
 * <p>Handles cursor movement and updates {@link ListScreen}'s scroll offsets so the
 * scrollbar reflects content size. Works with either byte arrays or strings.</p>
 */
public final class ScrollView {
    public ListScreen owner;
    public String str;
    public byte[] bstr;
    public int x, height, y, rightBound, contentSize;
    /** Height of the scrollbar track. */
    public int trackHeight;
    /** 0 - byte[], 1 - String*/
    public int format;
    public int topLine;
	public ScrollView(byte[] bstr, ListScreen owner, int x, int h, int y, 
                            int height, int trackHeight, int right) {
		this.x = x; 
		this.y = y; 
		this.height = height; 
		this.trackHeight = trackHeight; 
		this.rightBound = right; 
		this.format = 0;
		this.owner = owner;
		this.bstr = bstr; 
		topLine = 0;
		// contentSize holds wrapped lines, and the owner's contentSize holds the same amount in
		// pixels; the scroll marker is the view height scaled by the ratio of view to content.
		this.contentSize = this.owner.textPainter.measure(this.bstr, rightBound, this.x);
        this.owner.contentSize = this.contentSize * this.owner.metrics.lineHeight;

            this.owner.scrollOffset = topLine  * this.owner.metrics.lineHeight * this.height / this.owner.contentSize;
            // Example: a 100 pixel view over 400 pixels of content gives a marker 100*100/400 = 25
            // high; content that measures zero lines causes a division by zero here.
            this.owner.scrollTarget = this.height * this.height / this.owner.contentSize;
		render();
	}
	public ScrollView(String str, ListScreen owner, int x, int y, int height, int trackHeight, int right) {
		this.x = x; 
		this.y = y; 
		this.height = height;  
		this.trackHeight = trackHeight; 
		this.rightBound = right; 
		this.format = 1;
		this.owner = owner;
		this.str = str; 
		topLine = 0;
		this.contentSize = this.owner.textPainter.measure(this.str, rightBound, x);
        this.owner.contentSize = this.contentSize * this.owner.metrics.lineHeight;

            this.owner.scrollOffset = topLine  * this.owner.metrics.lineHeight * this.height / this.owner.contentSize;
            this.owner.scrollTarget = this.height * this.height / this.owner.contentSize;
		render();
	}
	public final void scroll(int direction) {
		this.owner.contentSize = contentSize * this.owner.metrics.lineHeight;

			this.owner.scrollOffset = topLine  * this.owner.metrics.lineHeight * trackHeight / this.owner.contentSize;
			this.owner.scrollTarget = trackHeight * trackHeight / this.owner.contentSize;
			if (direction == 2) {
				// Down scrolling stops once the last line reaches the bottom of the view; with 20
				// lines and 5 visible lines topLine can go no higher than 15.
				if (topLine < contentSize  - height/this.owner.metrics.lineHeight ) {
				topLine++;}
				System.out.println(""+contentSize+" "+topLine);
			}
			if (direction == 1) {if (topLine > 0) topLine--;}
			this.owner.scrollOffset = topLine * this.owner.metrics.lineHeight * trackHeight / this.owner.contentSize; 
			// Keep the scroll marker inside the track
			if (this.owner.scrollTarget + this.owner.scrollOffset > trackHeight) {this.owner.scrollOffset = trackHeight - this.owner.scrollTarget;}
				render();
	}
	public final void scrollPage(int direction) {
		this.owner.contentSize = contentSize * this.owner.metrics.lineHeight;

			this.owner.scrollOffset = topLine  * this.owner.metrics.lineHeight * trackHeight / this.owner.contentSize;
			this.owner.scrollTarget = trackHeight * trackHeight / this.owner.contentSize;
			if (direction == 2) {
				if (topLine < contentSize - (height/this.owner.metrics.lineHeight)*2) {
				// Paging down moves by a full view of lines, or goes straight to the last full
				// page when fewer than two pages remain, or stays at line 0 when the text fits.
				topLine += height/this.owner.metrics.lineHeight;} else {topLine = Math.max(0, contentSize  - height/this.owner.metrics.lineHeight);}
				System.out.println(""+contentSize+" "+topLine);
			}
			// Paging up moves back by one view of lines but never below line 0.
			if (direction == 1) {if (topLine > height/this.owner.metrics.lineHeight) topLine -= height/this.owner.metrics.lineHeight; else topLine = 0;}
			this.owner.scrollOffset = topLine * this.owner.metrics.lineHeight * trackHeight / this.owner.contentSize; 
			// Keep the scroll marker inside the track
			if (this.owner.scrollTarget + this.owner.scrollOffset > trackHeight) {this.owner.scrollOffset = trackHeight - this.owner.scrollTarget;}
				render();
	}

    private final void render()
    {
		
        this.owner.graphics.setColor(0xff, 0xff, 0xff);
        // The viewport band is cleared across the whole screen width before drawing, so lines from
        // the previous scroll position do not remain.
        this.owner.graphics.fillRect(0, y, this.owner.screenWidth, height);
        if (format == 0) {
            this.owner.textPainter.draw(bstr, 
                    this.owner.font, 0, y, topLine, x, rightBound, y + height);

        }
        if (format == 1) {
            this.owner.textPainter.draw(str, 
                    this.owner.font, 0, y, topLine, x, rightBound, y + height);

        }
        this.owner.drawScrollbar();
        

    }
}
