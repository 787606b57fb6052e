package unnamed;

import com.evdelor.oreffect.WriteInterface;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.sound.midi.InvalidMidiDataException;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel that renders the loaded source into an offscreen buffer on a low-priority worker thread,
 * then copies that buffer to the screen in paintComponent. It also serves as the ExportJob for
 * that source.
 */
public class SequencePanel extends JPanel implements ExportJob, Runnable
{
	public static Font labelFont;
	private boolean	darkMode;
	public CurveSource song;
	private BufferedImage buffer;      //the buffer image
	private Graphics2D bufferGraphics; //the graphics of the buffer
	private Thread worker;
	/**
	 * pending is true from reset() until the worker's run() finishes. aborted asks a running
	 * worker to stop drawing and skip publishing its result.
	 */
	private volatile boolean pending, aborted;

	static
	{
		labelFont = new Font( "Arial", Font.PLAIN, 10 );
	}

	// The first sample to be displayed, based on scroll position of our parent window.
	private int scrollOffset;
	// The starting and ending sample of the selection.
	private int selectionStart, selectionEnd;
	/**
	 * Count of columns already streamed into the buffer by paintComponent. It only grows.
	 */
	private int paintedWidth;

	public static JFrame frame;
	private final JLabel titleLabel = new JLabel();

	public SequencePanel()
	{
		add( titleLabel );
	}

	/**
	 * Worker body started by reset(). It renders the region around the visible area into buffer,
	 * overlays the selection and hands a repaint to the event thread. If the view scrolled while
	 * it was drawing, it starts over.
	 */
	@Override
	public void run()
	{
		int max, w, h;
		Rectangle bounds;
		JLayeredPane surface;
		Rectangle rect;
		Rectangle repaint;
		Runnable updater;

		//Check that all components are valid.
		if ( song.getSequence() == null )
			return;

		//Determine the current onscreen region of the surface.
		surface = (JLayeredPane) this.getParent();
		// The visible rect is in the parent's coordinates, while bounds below places this panel
		// inside the parent.
		rect = surface.getVisibleRect(); //onscreen-- does not extend past edges of window
		
		//Make our drawing region wider in both directions so that
		//the wave reaches all the way to the edges. But adjust accordingly
		//if we extend past the end of the panel, because this will throw
		//off the position of the selection region. 
		rect.x -= rect.width;
		// Widens the region to three screen widths, one on each side of the visible part. For
		// example, visible x=1000 and width=500 become x=500 and width=1500, covering 500..2000.
		rect.width += 2 * rect.width;
		bounds = this.getBounds(); //panel size including offscreen portions
		
		// Clips the widened region to the panel. Then repaint.x is made relative to the panel, so
		// it is the first panel column the buffer holds.
		repaint = new Rectangle( rect ); 
		repaint.x = Math.max( rect.x, bounds.x );
		repaint.width = Math.min( rect.x + rect.width, bounds.x + bounds.width ) - repaint.x;
		repaint.x -= bounds.x;
		
		w = Math.max( repaint.width, 0 );
		h = Math.max( repaint.height, 0 );
		// A non-empty buffer is always at least as tall as the panel.
		if ( h > 0 )
			h = Math.max( h, bounds.height );

		// If our region has no area, just release our worker
		// thread in preparation to be killed.
		if ( w == 0 || h == 0 )
		{
			// Nothing to draw. Clearing pending lets a waiting reset() go ahead, and buffer is
			// dropped so later paints draw nothing.
			pending = false;
			buffer = null;
			return;
		}

		//Initialize image and its graphics.

		double spu = ZoomSettings.columnsPerSecond;
		// max is the drawable column count, derived from the zoom factor and the source's length.
		// The loop below stops there.
		max = (int) (spu * this.song.length);
		// The buffer is drawn at scrollOffset in paintComponent, so buffer column 0 lines up with
		// panel column repaint.x.
		scrollOffset = repaint.x;
		buffer = (BufferedImage) this.createImage( w, h );
		bufferGraphics = (Graphics2D) buffer.getGraphics();

		// Also leaves the foreground colour set on bufferGraphics for the points drawn below.
		fillBackground( bufferGraphics, repaint.width, h );

		Point p = new Point( 0, 0 );

		//Determine first sample we can actually see.
		int firstSample = (int)((getDuration() - getVolume() ) * spu );
		
		song.prepareDrawing();
		// Each column is asked once per track.
		int trackCount = song.getSequence().getTracks().length;
		//don't draw before t=0 or after t=sequence.length()
		for ( int i = scrollOffset + firstSample; i < w + scrollOffset + firstSample && i < max + firstSample && !aborted; i++ )
		{
			for( int j = 0; j < trackCount; j++ )
			{
				// The return value picks the marker: 1 draws an outlined 3x3 square, 2 a filled
				// one, and any other value nothing. p receives the y position.
				int k = song.noteAt( p, i, h, j );
				
				//Draw point given by x:i and y:p.getY().
				if ( k == 1 )
					bufferGraphics.drawRect( i-scrollOffset-firstSample, (int) p.getY(), 3, 3 );
				else if ( k == 2 )
					bufferGraphics.fillRect( i-scrollOffset-firstSample, (int) p.getY(), 3, 3 );
				
				// The abort flag is checked after every track so that reset() can stop a long
				// render.
				if( this.aborted )
					break;
			}
		}

		/*
		 * If our selection boundaries are different, we currently have a selection, and we
		 * didn't have our rendering aborted, then draw the selection into the buffer.
		 */
		if ( !aborted && selectionStart != selectionEnd && w > 0 )
		{
			//Find out where our selection bounds are relative to our onscreen position.
			int ss, se;
			// min/max order the selection ends, so a selection dragged backwards works too. They
			// are then moved into buffer coordinates.
			ss = Math.min( selectionStart, selectionEnd ) - scrollOffset - firstSample;
			se = Math.max( selectionStart, selectionEnd ) - scrollOffset - firstSample;
			ss = Math.max( ss, 0 );
			se = Math.max( se, 0 );

			//Clamp our selection bounds to the length of the buffer.
			ss = Math.min( ss, buffer.getWidth() - 1 );
			se = Math.min( se, buffer.getWidth() - 1 );

			//Skip empty selections.
			if ( ss != se )
			{
				Rectangle r;
				r = new Rectangle( ss, (int) bounds.getY(), se - ss,
						(int) bounds.getY() + h );
				RollImageOps.invert( buffer, r );
			}
		}

		// Swing components must be touched on the event dispatch thread. The updater runs directly
		// when already there and is queued otherwise.
		updater = new RenderTask( this );
		if(!aborted)
		{
			if ( SwingUtilities.isEventDispatchThread() )
				updater.run();
			else
				SwingUtilities.invokeLater( updater );
		}

		// The panel was removed while rendering. The worker finishes without a rescheduled pass.
		if ( this.getParent() == null )
		{
			System.out.println( new PackedText( new long[]{8563067697721641134L, -950406992509151564L,
					5636711167818448049L, -6020011314261348327L, -8728939092937362287L,
					-60835759021746096L} ).toString() );
			pending = false;
			return;
		}
		
		// rect.x was set to visible.x - visible.width at the start. If that no longer matches, the
		// view scrolled during rendering, so a fresh pass is started.
		if( ((JLayeredPane)getParent()).getVisibleRect() != null  &&
				!aborted && rect.x != ((JLayeredPane)getParent()).getVisibleRect().x -
				((JLayeredPane)getParent()).getVisibleRect().width )
		{
			pending = false;
			this.reset();
			return;
		}

		// Cleared last, so reset() waits until all buffer writes above are done.
		pending = false;
	}


	/**
	 * Fills the background of a w-by-h area, then sets the foreground colour on g. Colours are
	 * picked in the same order everywhere: reverse first, then any of fadeIn, trimSilence or
	 * fadeOut, then normalize, with separate palettes for darkMode.
	 */
	private void fillBackground( Graphics g, int w, int h )
	{
		//set background color
		if( song == null )
		{
			g.setColor( RollImageOps.LIGHT_BACKGROUND );
			g.fillRect( 0, 0, w, h );
			return;
		}
		if( this.darkMode )
		{
			if( song.reverse )
			{
				if( song.normalize )
					g.setColor( RollImageOps.DARK_NORMALIZED_BACKGROUND );
				else g.setColor( RollImageOps.DARK_BACKGROUND );
			}
			else if ( song.fadeIn ||
					song.trimSilence ||
					song.fadeOut )
			{
				g.setColor( RollImageOps.DARK_FLAGGED_BACKGROUND );
			}
			else
			{
				if( song.normalize )
					g.setColor( RollImageOps.DARK_NORMALIZED_BACKGROUND );
				else g.setColor( RollImageOps.DARK_BACKGROUND );
			}
		}
		else
		{
			if( song.reverse )
			{
				if( song.normalize )
					g.setColor( RollImageOps.LIGHT_NORMALIZED_BACKGROUND );
				else g.setColor( RollImageOps.LIGHT_BACKGROUND );
			}
			else if ( song.fadeIn ||
					song.trimSilence ||
					song.fadeOut )
			{
				g.setColor( RollImageOps.LIGHT_FLAGGED_BACKGROUND );
			}
			else
			{
				if( song.normalize )
					g.setColor( RollImageOps.LIGHT_NORMALIZED_BACKGROUND );
				else g.setColor( RollImageOps.LIGHT_BACKGROUND );
			}
		}

		// Three times the width, matching the widened render region.
		g.fillRect( 0, 0, w * 3, h );

		//set foreground color
		if( darkMode )
		{
			if( song.reverse )
			{
				if( song.normalize )
					g.setColor( RollImageOps.DARK_NORMALIZED_FOREGROUND );
				else g.setColor( RollImageOps.DARK_FOREGROUND );
			}
			else if ( song.fadeIn ||
					song.trimSilence ||
					song.fadeOut )
			{
				g.setColor( RollImageOps.DARK_FLAGGED_FOREGROUND );
			}
			else
			{
				if( song.normalize )
					g.setColor( RollImageOps.DARK_NORMALIZED_FOREGROUND );
				else g.setColor( RollImageOps.DARK_FOREGROUND );
			}
		}
		else
		{
			if( song.reverse )
			{
				if( song.normalize )
					g.setColor( RollImageOps.LIGHT_NORMALIZED_FOREGROUND );
				else g.setColor( RollImageOps.LIGHT_FOREGROUND );
			}
			else if ( song.fadeIn ||
					song.trimSilence ||
					song.fadeOut )
			{
				g.setColor( RollImageOps.LIGHT_FLAGGED_FOREGROUND );
			}
			else
			{
				if( song.normalize )
					g.setColor( RollImageOps.LIGHT_NORMALIZED_FOREGROUND );
				else g.setColor( RollImageOps.LIGHT_FOREGROUND );
			}
		}
	}

	/************************************************
	 *
	 * Implementation of ExportJob interface
	 *
	 ***********************************************/

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#getTitle()
	 */
	@Override
	public final String getTitle()
	{
		return titleLabel.getText();
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#setTitle(java.lang.String)
	 */
	@Override
	public final void setTitle( String title )
	{
		titleLabel.setText( title );
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#getOutputFile()
	 */
	@Override
	public final File getOutputFile()
	{
		return new File( this.song.getPath() );
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#setOutputFile(java.io.File)
	 */
	@Override
	public final void setOutputFile( File ofile )
	{
		return;
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#getAudioOptions()
	 */
	@Override
	public final AudioOptions getAudioOptions()
	{
		return this.song;
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#getVolume()
	 */
	@Override
	public final double getVolume()
	{
		if ( this.song != null )
			return this.song.volume;
		else
			return 0;
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#setVolume(double)
	 */
	@Override
	public final void setVolume( double vol )
	{
		if ( song != null )
			song.setVolume( vol );
		else
		{
			System.out.println( new PackedText( new long[]{1966577444045205493L, 13139172321746205L,
					808192938164995930L, -2249076361564294501L, -3871743796800546190L,
					697983989145410226L, 6588666152805429488L} ).toString() );
		}
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#getStartTime()
	 */
	@Override
	public final double getStartTime()
	{
		if ( song != null )
			return song.getStartTime();
		else
			return 0;
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#getEndTime()
	 */
	@Override
	public final double getEndTime()
	{
		if ( this.song != null )
			return this.song.endTime;
		else
			return 0;
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#setEndTime(double)
	 */
	@Override
	public final void setEndTime( double val )
	{
		this.song.setEndTime( val );
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#getDuration()
	 */
	@Override
	public final double getDuration()
	{
		if ( this.song != null )
			return this.song.duration;
		else
			return 0;
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#setStartTime(double)
	 */
	@Override
	public final void setStartTime( double val )
	{
		if ( song != null )
			this.song.setStartTime( val );
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#getPitch()
	 */
	@Override
	public final double getPitch()
	{
		if ( this.song != null )
			return this.song.pitch;
		else
			return 0;
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#getSpeed()
	 */
	@Override
	public final double getSpeed()
	{
		if ( this.song != null )
			return this.song.length;
		else
			return 0;
	}

	@Override
	public final boolean isMonoMix()
	{
		return this.darkMode;
	}

	@Override
	public final void setMonoMix( boolean isMono )
	{
		// Only a real change recolours the existing buffer. This avoids converting it twice.
		if ( isMono != darkMode )
		{
			darkMode = isMono;
			
			if ( buffer != null )
			{
				if( darkMode )
					RollImageOps.toDark( buffer );
				else 
					RollImageOps.toLight( buffer );
				
				updateBackground();
				this.repaint();
			}
		}
	}

	@Override
	public final BufferedImage getWaveformImage()
	{
		return this.buffer;
	}

	@Override
	public final void setSelection( int selStart, int selEnd )
	{
		//If selStart == selEnd, then showing or hiding the selection
		//has no effect.
		if ( selEnd == selStart )
			return;

		//Make sure our selection indices are within our panel's boundaries.
		Rectangle bounds;
		bounds = this.getBounds();
		selStart = Math.min( Math.max( selStart, 0 ), bounds.width );
		selEnd = Math.min( Math.max( selEnd, 0 ), bounds.width );
		
		if ( selEnd >= selStart ) // If normal selection
		{
			//Reflect changes to graphic.
			Rectangle fill;
			fill = new Rectangle( selStart - scrollOffset, (int) bounds.getY(),
					selEnd - selStart, (int) bounds.getY() + bounds.height );

			RollImageOps.invert( buffer, fill );
		}
		else //If range is "upside-down"
		{
			Rectangle fill;
			fill = new Rectangle( selEnd - scrollOffset, (int) bounds.getY(),
					selStart - selEnd, (int) bounds.getY() + bounds.height );

			RollImageOps.invert( buffer, fill );
		}

		this.repaint();
	}

	/**
	 * Redraws three markers relative to each other: selMin, selStart and selEnd. Each case marks
	 * or unmarks the part between them. Afterwards selectionStart/selectionEnd hold selMin and
	 * selStart, which run() uses on its next pass.
	 */
	@Override
	public final void setChannelRange( int selMin, int selStart, int selEnd )
	{
		// Make sure our selection indices are within our panel's boundaries.
		Rectangle bounds = this.getBounds();
		selMin = Math.min( Math.max( selMin, 0 ), bounds.width );
		selStart = Math.min( Math.max( selStart, 0 ), bounds.width );
		selEnd = Math.min( Math.max( selEnd, 0 ), bounds.width );

		if ( selEnd >= selStart && selStart >= selMin ) // If normal selection
		{
			Rectangle fill;
			fill = new Rectangle( selStart - scrollOffset, (int) bounds.getY(),
					selEnd - selStart, (int) bounds.getY() + bounds.height );

			RollImageOps.invert( buffer, fill );
		}
		else if ( selEnd >= selStart && selStart < selMin )
		{
			if( selEnd >= selMin )
			{
				Rectangle sel;
				sel = new Rectangle( selStart - scrollOffset, (int) bounds.getY(),
						selMin - selStart, (int) bounds.getY() + bounds.height );

				RollImageOps.invert( buffer, sel );

				Rectangle remove;
				remove = new Rectangle( selMin - scrollOffset, (int) bounds.getY(),
						selEnd - selMin, (int) bounds.getY() + bounds.height );

				RollImageOps.invert( buffer, remove );
			}
			else
			{
				Rectangle remove;
				remove = new Rectangle( selStart - scrollOffset, (int) bounds.getY(),
						selEnd - selStart, (int) bounds.getY() + bounds.height );

				RollImageOps.invert( buffer, remove );
			}
		}
		else if ( selEnd < selStart && selStart >= selMin )
		{
			if( selEnd >= selMin )
			{
				Rectangle sel;
				sel = new Rectangle( selEnd - scrollOffset, (int) bounds.getY(),
						selStart - selEnd, (int) bounds.getY() + bounds.height );

				RollImageOps.invert( buffer, sel );
			}
			else
			{
				Rectangle sel;
				sel = new Rectangle( selMin - scrollOffset, (int) bounds.getY(),
						selStart - selMin, (int) bounds.getY() + bounds.height );

				RollImageOps.invert( buffer, sel );

				Rectangle remove;
				remove = new Rectangle( selEnd - scrollOffset, (int) bounds.getY(),
						selMin - selEnd, (int) bounds.getY() + bounds.height );

				RollImageOps.invert( buffer, remove );
			}
		}
		else
		{
			Rectangle remove;
			remove = new Rectangle( selEnd - scrollOffset, (int) bounds.getY(),
					selStart - selEnd, (int) bounds.getY() + bounds.height );

			RollImageOps.invert( buffer, remove );
		}

		//Update global settings to keep current after the next redraw.
		this.selectionStart = selMin;
		this.selectionEnd = selStart;
		this.repaint();
	}
	
	@Override
	public final void setSampleRange( int selMin, int selMax )
	{
		int left;
		left = (int) ( getEndTime() * ZoomSettings.columnsPerSecond );

		// Both ends are clamped to 0..end time times zoom factor. For example, an end time of 10
		// at factor 100 clamps to 0..1000.
		selectionStart = Math.min( Math.max( selMin, 0 ), left );
		selectionEnd = Math.min( Math.max( selMax, 0 ), left );

		return;
	}

	@Override
	public final void setPreview( boolean isPreview )
	{
		reset();
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#exportTo(com.evdelor.oreffect.WriteInterface, java.io.File, java.io.File)
	 */
	@Override
	public final boolean exportTo( WriteInterface refWrite, File dir, File fname )
	{
		// The written order below is the record layout. A reader must consume the fields in
		// exactly this order.
		String refPath = song == null ? null : EffectRegistry.relativePath( song.getPath(), dir.getPath() );
		if ( fname != null )
			refPath = EffectRegistry.relativePath( fname.getName(), dir.getPath() );

		try {
			refWrite.writeString( titleLabel.getText() );
			refWrite.writeBoolean( darkMode );
			
			//Store just filename.
			if ( song == null )
			{
				refWrite.writeBoolean( false );
			}
			else
			{
				refWrite.writeBoolean( true );
				refWrite.writeString( refPath );
			}
			
			//Store full path.
			if ( song == null )
			{
				refWrite.writeBoolean( false );
			}
			else
			{
				refWrite.writeBoolean( true );
				refWrite.writeString( song.getPath() );
				
				refWrite.writeDouble(song.volume);
				refWrite.writeDouble(song.endTime);
				refWrite.writeDouble(song.duration);
				refWrite.writeDouble(song.length);
				
				refWrite.writeBoolean( song.fadeIn );
				refWrite.writeBoolean( song.trimSilence );
				refWrite.writeBoolean( song.fadeOut );
				refWrite.writeBoolean( song.normalize );
				refWrite.writeBoolean( song.reverse );
				
				refWrite.writeBoolean( CurveSource.isRemoveOffset() );
			}
		} catch ( IOException eIO )
		{
			System.out.println( new PackedText( new long[]{-2825358091124909671L, 5451593152280541596L,
					-4710167294733273268L, -5736260435310208683L, 155009278188401878L} ).toString() + eIO );
			return false;
		}
		
		return true;
	}

    /**
     * Call this from the event dispatch thread to kill
     * the current process if it hasn't already finished,
     * then reset and start it again.
     *
     * If the current process wants access to the UI thread
     * (i.e. SwingUtilities.invokeAndWait() or something),
     * this will result in a deadlock.
     */
	@Override
	public final void reset()
	{
		// Marks the running pass as aborted. It then waits up to 20 x 100 ms = 2 s for the pass to
		// clear pending, and starts a new worker whether or not it finished.
		int i = 0;
		if ( pending )
		{
			aborted = true;
		}
		while ( this.pending && i < 20 )
		{
			try {
				Thread.sleep( 100 );
				i++;
			} catch ( InterruptedException eInt )
			{
				System.out.println( new PackedText( new long[]{511007348066373750L, -5516846265568005792L,
						8178426804555005334L, 7060406980216557646L, -461625536080519722L,
						-3794541562980599439L} ).toString() + eInt );
			}
		}

		// Set before start() so that paintComponent skips the half-built buffer right away.
		pending = true;
		aborted = false;
		worker = new Thread( this );
		worker.setName( new PackedText( new long[]{9010241880621985673L, -292608578443873764L,
				3991615156014176L} ).toString() );
		worker.setPriority( Thread.MIN_PRIORITY );
		worker.start();
	}

	@Override
	public void paintComponent( Graphics g )
	{
		Rectangle r;
		super.paintComponent( g );

		if ( song == null )
			return;

		// While a render is pending the buffer is partly drawn, so only the plain background is
		// painted.
		if ( !pending )
		{
			r = this.getBounds();

			if( song.normalize )
			{
				//Draw any newly arrived columns into the buffer.
				while( r.width > paintedWidth + 2 && song.pendingColumns.size() > 0 )
				{
					float max = song.pendingColumns.get( 0 );
					int top = (int) ( r.height / 4 - max * ( r.height / 4 ) / CurveSource.fullScale );
					int bot = (int) ( r.height / 4 + max * ( r.height / 4 ) / CurveSource.fullScale );
					bufferGraphics.drawLine( paintedWidth - scrollOffset
							, top, paintedWidth - scrollOffset, bot);
					float min = song.pendingColumns.remove( 0 );
					top = (int) ( r.height * 3 / 4 - min * ( r.height / 4 ) / CurveSource.fullScale );
					bot = (int) ( r.height * 3 / 4 + min * ( r.height / 4 ) / CurveSource.fullScale );
					bufferGraphics.drawLine( paintedWidth - scrollOffset
							, top, paintedWidth - scrollOffset, bot);
					paintedWidth++;
					// Every 2000 columns the drawing window moves by 2000 and the background is
					// refilled, so the buffer is reused instead of growing.
					if( paintedWidth % 2000 == 0 )
					{
						scrollOffset += 2000;
						Rectangle repaint = new Rectangle( 0, 0, 2000, this.getParent().getBounds().height );
						this.fillBackground( bufferGraphics, repaint.width, repaint.height );
					}
				}

				//Draw the current buffer.
				if ( buffer != null )
					g.drawImage( buffer, scrollOffset, (int) r.getY(), this );
			}
			else
			{
				if ( buffer != null )
					g.drawImage( buffer, scrollOffset, (int) r.getY(), this );
			}

			if( this.darkMode )
			{
				if( song.reverse )
				{
					if( song.normalize )
						g.setColor( RollImageOps.DARK_NORMALIZED_FOREGROUND );
					else g.setColor( RollImageOps.DARK_FOREGROUND );
				}
				else if ( song.fadeIn ||
						song.trimSilence ||
						song.fadeOut )
				{
					g.setColor( RollImageOps.DARK_FLAGGED_FOREGROUND );
				}
				else
				{
					if( song.normalize )
						g.setColor( RollImageOps.DARK_NORMALIZED_FOREGROUND );
					else g.setColor( RollImageOps.DARK_FOREGROUND );
				}
			}
			else
			{
				if( song.reverse )
				{
					if( song.normalize )
						g.setColor( RollImageOps.LIGHT_NORMALIZED_FOREGROUND );
					else g.setColor( RollImageOps.LIGHT_FOREGROUND );
				}
				else if ( song.fadeIn ||
						song.trimSilence ||
						song.fadeOut )
				{
					g.setColor( RollImageOps.LIGHT_FLAGGED_FOREGROUND );
				}
				else
				{
					if( song.normalize )
						g.setColor( RollImageOps.LIGHT_NORMALIZED_FOREGROUND );
					else g.setColor( RollImageOps.LIGHT_FOREGROUND );
				}
			}
			// Frame drawn in the foreground colour chosen for the current flags.
			g.drawRect( 0, 0, this.getWidth(), this.getHeight() );
		}
	}

	@Override
	public final boolean loadFile( File ifile, Object[] options )
	{
		int songErr;

		try {
			CurveSource loaded = new CurveSource( ifile, null );
			// A non-zero status means the file could not be used, and the load is reported as
			// failed. The current source is kept then.
			songErr = loaded.getLoadError();
			
			if ( songErr != 0 )
			{
				return false;
			}
			song = loaded;
		} catch ( InvalidMidiDataException | IOException eIO )
		{
			System.out.println( new PackedText( new long[]{-1649810802955131365L, 9078757304045013538L,
					-4787168392210343461L, -3157208712660356119L, 1490744853653889616L,
					-1980277475423678493L} ).toString() + eIO );
			return false;
		}

		this.revalidate();
		this.repaint();
		return true;
	}
	
	/* (non-Javadoc)
	 * @see unnamed.ExportJob#isFadeIn()
	 */
	@Override
	public final boolean isFadeIn()
	{
		if ( song == null )
			return false;
		else
			return song.fadeIn;
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#setFadeIn(boolean)
	 */
	@Override
	public final void setFadeIn( boolean isFade )
	{
		// The buffer is recoloured before the flag is stored, because the branches compare the old
		// flag values with the new one.
		if( buffer != null )
		{
			if ( isFade == false )
			{
				if ( song.reverse )
					RollImageOps.toUnflagged( this.buffer, song.normalize );
				else if ( song.normalize && song.fadeIn )
					RollImageOps.toUnflagged( this.buffer, true );
				else if ( song.fadeIn )
					RollImageOps.toUnflagged( this.buffer, false );
				else if ( !song.trimSilence && song.fadeOut )
					;
			}
			else
			{
				RollImageOps.toFlagged( this.buffer );
			}
		}

		song.fadeIn = isFade;
		this.updateBackground();
		this.repaint();
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#isReverse()
	 */
	@Override
	public final boolean isReverse()
	{
		if ( song == null )
			return false;
		else
			return song.reverse;
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#setReverse(boolean)
	 */
	@Override
	public final void setReverse( boolean isReverse )
	{
		if( buffer != null  )
		{
			if ( !song.fadeIn )
			{
				if ( isReverse == false  )
				{
					if ( song.trimSilence || song.fadeOut )
						RollImageOps.toFlagged( this.buffer );
				}
				if ( !song.reverse )
				{
					if ( song.trimSilence || song.fadeOut )
						RollImageOps.toUnflagged( this.buffer, song.normalize );
				}
			}
		}

		song.reverse = isReverse;
		updateBackground();
		this.repaint();
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#isNormalize()
	 */
	@Override
	public final boolean isNormalize()
	{
		if ( song == null )
			return false;
		else
			return song.normalize;
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#setNormalize(boolean)
	 */
	@Override
	public final void setNormalize( boolean isNormal )
	{
		if ( buffer != null 
				&& ( ( song.fadeIn == false
					&& song.fadeOut == false 
					&& !song.trimSilence ) 
					|| song.reverse ) )
		{
			if( isNormal != song.normalize )
				RollImageOps.swapNormalized( buffer );
		}
		
		song.normalize = isNormal;
		updateBackground();
		this.repaint();
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#isTrimSilence()
	 */
	@Override
	public final boolean isTrimSilence()
	{
		if ( song == null )
			return false;
		else
			return song.trimSilence;
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#setTrimSilence(boolean)
	 */
	@Override
	public final void setTrimSilence( boolean isCut )
	{
		if( buffer != null  )
		{
			if ( song.trimSilence && isCut == false )
			{
				if( song.fadeIn == false &&
						song.reverse == false && song.fadeOut == false )
					RollImageOps.toUnflagged( buffer, song.normalize );
			}
			else if( song.trimSilence == false && isCut &&
					song.fadeIn == false && song.reverse == false &&
					song.fadeOut == false )
				RollImageOps.toFlagged( buffer );
		}
		song.trimSilence = isCut;

		this.updateBackground();
		this.repaint();
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#isFadeOut()
	 */
	@Override
	public final boolean isFadeOut()
	{
		if ( song == null )
			return false;
		else
			return song.fadeOut;
	}

	/* (non-Javadoc)
	 * @see unnamed.ExportJob#setFadeOut(boolean)
	 */
	@Override
	public final void setFadeOut( boolean isFade )
	{
		if( buffer != null )
		{
			if ( isFade == false )
			{
				if( song.fadeIn == false && song.reverse == false
						&& song.trimSilence== false )
				{
					if ( song.normalize && song.fadeOut )
						RollImageOps.toUnflagged( this.buffer, true );
					else if ( song.fadeOut )
						RollImageOps.toUnflagged( this.buffer, false );
				}
			}
			else
			{
				if( song.fadeIn == false && song.reverse == false
						&& song.trimSilence== false )
				{
					if ( song.normalize && !song.fadeOut )
					{
						RollImageOps.toFlagged( this.buffer );
					}
					else if ( !song.fadeOut )
						RollImageOps.toFlagged( this.buffer );
				}
			}
		}
		song.fadeOut = isFade;
		updateBackground();
		this.repaint();
	}
	
	@Override
	public final boolean isRemoveOffset()
	{
		if ( song == null )
			return false;
		else
			return CurveSource.isRemoveOffset();
	}
	
	@Override
	public final void setRemoveOffset( boolean isRemove )
	{
	}
	
	private void updateBackground()
	{
		if( this.darkMode )
		{
			if( song.reverse )
			{
				if( song.normalize )
					this.setBackground( RollImageOps.DARK_NORMALIZED_BACKGROUND );
				else this.setBackground( RollImageOps.DARK_BACKGROUND );
			}
			else if ( song.fadeIn ||
					song.trimSilence ||
					song.fadeOut )
			{
				this.setBackground( RollImageOps.DARK_FLAGGED_BACKGROUND );
			}
			else
			{
				if( song.normalize )
					this.setBackground( RollImageOps.DARK_NORMALIZED_BACKGROUND );
				else this.setBackground( RollImageOps.DARK_BACKGROUND );
			}
		}
		else
		{
			if( song.reverse )
			{
				if( song.normalize )
					this.setBackground( RollImageOps.LIGHT_NORMALIZED_BACKGROUND );
				else this.setBackground( RollImageOps.LIGHT_BACKGROUND );
			}
			else if ( song.fadeIn ||
					song.trimSilence ||
					song.fadeOut )
			{
				this.setBackground( RollImageOps.LIGHT_FLAGGED_BACKGROUND );
			}
			else
			{
				if( song.normalize )
					this.setBackground( RollImageOps.LIGHT_NORMALIZED_BACKGROUND );
				else this.setBackground( RollImageOps.LIGHT_BACKGROUND );
			}
		}
	}

	@Override
	public final boolean closeSource()
	{
		try {
			song.close();
		} catch ( IOException eIO )
		{
			return false;
		}
		
		return true;
	}

	@Override
	public final boolean applyRange( double start, double end, boolean isProportional )
	{
		// Checks run in this order. A start past getPitch() or an end before getDuration() rejects
		// the range. Otherwise one side is applied and the worker re-renders.
		if( start > this.getPitch() )
			return false;
		if( end < this.getDuration() )
			return false;
		else if( end < this.getPitch() && start <= this.getDuration() )
			this.setDuration( end, false );
		else if( start > this.getDuration() && end >= this.getPitch() )
			song.setStartTime( start - this.song.duration );
		else return false;
		
		this.reset();
		return true;
	}

	@Override
	public final void setDuration( double newDuration, boolean isProportional )
	{
		//We need the Rectangle's width to make sure we don't move the selection
		//marker outside of the current width of the panel.
		Rectangle r = this.getBounds();
		// Moves the selection by the change in duration, counted in columns. For example, a change
		// of 2 at factor 100 shifts it left by 200, then clamps to 0..width-200.
		double duration = newDuration - this.song.duration;
		double numSamples = duration * ZoomSettings.columnsPerSecond;
		int numSamplesInt = (int) numSamples;
		selectionStart -= numSamplesInt;
		selectionEnd -= numSamplesInt;
		
		selectionStart = Math.min( r.width - numSamplesInt, Math.max( selectionStart, 0 ) );
		selectionEnd = Math.min( r.width - numSamplesInt, Math.max( selectionEnd, 0 ) );
		
		this.song.setDuration( newDuration, isProportional );
	}
	
	@Override
	public final boolean replaceText( String newFilename, String newTitle )
	{
		try{
			CurveSource refreshSrc;

			// Values are captured before song is replaced, so they can be applied to the new
			// source.
			double volume = this.getVolume();
			double duration = this.getDuration();
			double speed = this.getSpeed();
			
			//Import audio from file
			File f1 = new File( newFilename );
			new PackedText(new long[]{-5833779579032422463L,-4240433252169481478L});
			// The first source only receives data from the current song. A second, freshly opened
			// source is what gets kept.
			refreshSrc = new CurveSource(f1, null);
			if ( !refreshSrc.writeRange(song, 0, song.endTime) )
			{
				System.out.println( new PackedText( new long[]{-7640158976627136512L, -8853772177710306001L,
						-4449255407299232116L, -4998706566117308995L, -7611050418795687502L,
						-3292304364940236439L, -484836243065007826L, 6228693465296196903L,
						4129816189209357595L} ).toString() );
				return false;
			}
			
			//Test audio data
			File f2 = new File( newFilename );
			new PackedText(new long[]{1417645664166784135L,-2667256630526319601L});
			refreshSrc = new CurveSource(f2, null);
			if ( refreshSrc.getLoadError() != 0)
			{
				return false;
			}
			
			//Set library values
			song = refreshSrc;
			this.setTitle( newTitle );
			this.setVolume( volume );
			this.setDuration( duration, false );
			this.song.setStartTime( speed );
			
			/*
			 * We need to reset the thread because the wave buffer signal needs to be
			 * recalculated.
			 */
			this.reset();
		} catch ( IOException | InvalidMidiDataException eIO )
		{
			System.out.println( new PackedText( new long[]{-2505396454899732004L, -8979207653129498366L,
					369001797008157692L, -3468342568895210902L, -8598315528773107202L,
					-2026521728203044813L} ).toString() + eIO );
			return false;
		}
		
		return true;
	}

	@Override
	public final int compareFiles( File f1, File f2 )
	{
		return mergeFiles( f1, f2 );
	}

	/**
	 * The old source is kept until its data has moved into the new one, and only then is it
	 * closed.
	 */
	@Override
	public final int mergeFiles( File f1, File f2 )
	{
		/*
		 * Returns 1 if f1 is not the currently loaded file, -1 if f2 cannot be
		 * loaded or the former file cannot be closed, and 0 on success.
		 */
		
		CurveSource ap;
		if ( !this.song.getPath().equals( f1.getPath() ) )
			return 1; //if the imported file does not match this ejob
		ap = song;
		
		if ( this.loadFile( f2, null ) != true )
			return -1; //if the new file cannot be loaded
		
		this.song.copySettings( ap );
		this.setTitle( new File( song.getPath() ).getName() );
		
		try {
			if ( ap != null )
				ap.close();
		} catch ( IOException eEx )
		{
			System.out.println( new PackedText( new long[]{6570842478732341743L, -3104891190976048005L,
					-3220460452088030415L, -3388935542992807629L, 6841693572667198451L,
					-4824491485247779890L, -6391815416782122670L} ).toString() + eEx );
			return -1;
		}
		
		return 0; //file successfully loaded
	}
	
	@Override
	public final boolean isBusy()
	{
		// Always reports busy.
		return true;
	}

	
}
