/*
 * Backs a one-axis scrolling container with an adapter, giving every item a fixed-size slot and
 * holding views only for the index range that computeVisibleRange reports. Measuring takes one
 * sample view: the first child, a recycled view for item 0, or a fresh adapter view. From it come
 * itemWidth, itemHeight and the item spacing. layoutHorizontal and layoutVertical then append one
 * position entry per item, each tagged with that item's hashCode. layoutChildren binds the visible
 * indexes by keeping children already on their index, then taking recycled views keyed by adapter
 * item, then leftover children, and last of all new views; attachedViews and recycledViews track
 * these through weak references. Adapter notifications set countChanged and fullRelayout, which
 * onLayout and recordSelectionBounds consume, and surviving views may be animated to their new
 * slots. A touch down sets cancelLayout, and a layout pass in progress then stops early and sets
 * layoutPending.
 */
package com.android.carl.carllib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.carl.carllib.util.LL;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Reads and writes inherited CLContainer state such as positions, childPositions, orientation,
 * gravity, selectedIndex and the scroll offsets directly, so layout here depends on how the
 * superclass fills those fields.
 */
public class CLAdapterContainer extends CLContainer
{
    /**
     * Created on the thread that builds the view; down() removes layoutRunnable from its queue so
     * no queued pass runs during a touch.
     */
    Handler handler;
    int reservedSize;
    /**
     * True from an accepted down() until onUp(); layoutChildren checks it before each child and
     * each slot, and returns early with layoutPending set.
     */
    boolean cancelLayout;
    /**
     * When true, layoutChildren binds slots even for indexes outside 0..itemCount-1.
     */
    protected boolean forceFill;

    public CLAdapterContainer( Context context, AttributeSet attrs )
    {
        super(context,attrs);
        initView();
    }

    public CLAdapterContainer( Context context )
    {
        super(context);
        initView();
    }

    private void initView()
    {
        // The animated value runs from 1 down to 0, so applyLayoutAnimation gets the share of each
        // item's offset still to cover; the final frame at 0 clears animatingItems.
        layoutAnimator = ValueAnimator.ofFloat(1,0);
        layoutAnimator.setDuration(animationDuration);
        layoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                final  float flt = (float)animation.getAnimatedValue();
                applyLayoutAnimation(flt);
            }
        });
        handler = new Handler();
        // The transparent fill is applied only when a scrollbar is enabled and no background was
        // set, so an existing background is never replaced.
        if( isHorizontalScrollBarEnabled()||isVerticalScrollBarEnabled() )
        {
            if( null==getBackground() )
                setBackgroundColor(Color.TRANSPARENT);
        }
        setTouchable(true);
        // Reused by every layoutChildren pass: x is the first index to bind (inclusive) and y is
        // the end (exclusive), as the rb array sizing shows.
        visibleRange2 = new Point();

        setAcceptTouchWhenScroll(true);

        // Both lists hold RS_IT entries. An entry sits in attachedViews while its view is a child,
        // and removeLayoutPosition moves it to recycledViews when the view is removed.
        recycledViews = new LinkedList<>();
        attachedViews = new LinkedList<>();
    }

    /**
     * Does nothing, so children enter only through addViewInLayout during adapter binding.
     */
    @Deprecated
    @Override
    public void addView(View v)
    {

    }


    /**
     * Cached adapter.getCount(). onDataChanged and resetLayout compare it with the adapter's
     * current count to decide countChanged.
     */
    int itemCount = 0;
    BaseAdapter adapter;
    boolean dataSetChanged;

    @Override
    public void setAdapter( BaseAdapter ad )
    {
        if( null==ad )
            return;
        if( null!=adapter )
            adapter.unregisterDataSetObserver(dataObserver);
        adapter = ad;
        adapter.registerDataSetObserver(dataObserver);

        adapter.notifyDataSetChanged();
    }

    /**
     * onChanged records the change under the container's monitor and then re-reads the count
     * through onDataChanged; onInvalidated only repaints and requests layout, without re-reading
     * the count.
     */
    private DataSetObserver dataObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            synchronized(CLAdapterContainer.this)
            {
                dataSetChanged = true;
            }
            onDataChanged();
        }

        @Override
        public void onInvalidated()
        {
            invalidate();
            requestLayout();
        }
    };
    int reservedIndex;

    @Override
    protected void onScrollEnd()
    {
        super.onScrollEnd();
        clearLayoutPositions();
    }

    @Override
    protected void onScrollCanceled()
    {
        // Lays out with post set, which reuses views without calling the adapter. The fullRelayout
        // and needsReLayout set afterwards make the next pass rebind every item.
        super.onScrollCanceled();
        layoutChildren(true);
        fullRelayout = true;
        needsReLayout = true;
    }

    /**
     * Index range bound by the last completed pass. Setting both to -1 makes the next pass see a
     * changed range and rebuild.
     */
    int lastLayoutStart = -1 , lastLayoutEnd = -1;
    Point visibleRange2;
    long lastLayoutTime;

    private void logChildIds()
    {
        int n = getChildCount();
        for( int i=0; i<n; ++i )
        {
            int c = getChildAt(i).getId();
            LL.e( this,"child "+c );
        }
    }

    private void logChildBounds()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("selection is "+selectedIndex+"\n");
        int cc = getChildCount();
        for( int i=0; i<cc; ++i )
        {
            View v = getChildAt(i);
            sb.append(v.getId());
            sb.append("["+v.getLeft());
            sb.append(","+v.getRight());
            sb.append("] ");
        }
        LL.d( this,"ids: "+sb.toString() );
    }

    @Override
    public void removeView( View v )
    {
        removeViewInLayout(v);
        removeLayoutPosition(v);
    }

    // Binds adapter views to the visible position range, reusing children where possible
    protected void layoutChildren(boolean post)
    {
        LL.e( this,"lay %%%%%%%%%%%%%%%called"+lastLayoutStart+"  "+lastLayoutEnd );

        // Cleared at the start; it is set again only if a touch aborts this pass, which leaves
        // work for a later pass.
        layoutPending = false;
        if( null==adapter )
            return;
        // Zero item size or no position entries means measuring or layout has not produced slots
        // yet, so there is nothing to place.
        if( 0==itemWidth||0==itemHeight||null==positions||0==positions.length )
            return;

        computeVisibleRange(visibleRange2);
        // Skips the whole pass when the bound range is unchanged and no relayout was requested, so
        // scrolling inside the same range costs no binding.
        if( needsReLayout
        ||lastLayoutStart!=visibleRange2.x||lastLayoutEnd!=visibleRange2.y )
        {
            // min and max track the outer edges of placed views along the scroll axis; at the end
            // they become scrollMinBound and scrollMaxBound.
            int min = Integer.MAX_VALUE , max = Integer.MIN_VALUE;
            int n = getChildCount();
            View v;
            int t;
            // One flag per index in the range: rb[i]==1 means index x+i already has a child. For a
            // range of 10..16, rb has 6 entries and a child with id 12 sets rb[2].
            int[] rb = new int[visibleRange2.y-visibleRange2.x];
            // Holds children that can be reused for other indexes; p counts them.
            View[] vs = new View[n];
            int p = 0;
            for( int i=0; i<n; ++i )
            {
                if( cancelLayout )
                {
                    // An aborted pass has seen only some views, so it only widens the scroll
                    // bounds and never narrows them.
                    if( min<scrollMinBound )
                        scrollMinBound = min;
                    if( max>scrollMaxBound )
                        scrollMaxBound = max;
                    layoutPending = true;
                    return ;
                }
                v = getChildAt(i);
                t = v.getId();
                // A child's id is its item index, set through setId. An id outside the range, or a
                // second child on an index already claimed, becomes free: with a range of 10..16,
                // a child with id 9 and a duplicate 12 both go to vs.
                if( t<visibleRange2.x||t>=visibleRange2.y||rb[t-visibleRange2.x]==1 )
                    // Push to free pool
                    vs[p++] = v;
                else
                {
                    rb[t-visibleRange2.x] = 1;

                    if( t==itemCount )
                        LL.d( this,"erro" );

                    // fullRelayout rebinds through adapter.getView; needsReLayout alone only
                    // remeasures children whose layout was requested.
                    if( fullRelayout )
                        refreshView(v,t);
                    else
                        if( needsReLayout )
                            remeasureView(v,t);
                    // Orientation 0 scrolls horizontally, so left and right give the extent;
                    // otherwise top and bottom do.
                    if( orientation==0 )
                    {
                        if( v.getLeft()<min )
                            min = v.getLeft();
                        if( v.getRight()>max )
                            max = v.getRight();
                    }
                    else
                    {
                        if( v.getTop()<min )
                            min = v.getTop();
                        if( v.getBottom()>max )
                            max = v.getBottom();
                    }
                }
            }
            // Update rest positions from free pool ( or create a new one )
            n = rb.length;
            int[] inid = new int[1];
            int dst = 0;
            for( int i=0; i<n; ++i )
            {
                if( cancelLayout )
                {
                    if( min<scrollMinBound )
                        scrollMinBound = min;
                    if( max>scrollMaxBound )
                        scrollMaxBound = max;
                    layoutPending = true;
                    return ;
                }
                // Indexes that kept a child in the first loop need no new view.
                if( 0!=rb[i] )
                    continue;
                dst = visibleRange2.x+i;
                // Indexes outside the adapter's range stay empty unless forceFill is set.
                if( forceFill||(dst<itemCount&&dst>=0) )
                {
                    // Reuse a recycled view, else take a leftover child, else create a new view
                    v = findViewForPosition(dst,inid);
                    if( null==v )
                    {
                        // pickClosestView nulls the slot it takes in vs, so the removal loop below
                        // leaves the reused view in place.
                        v = pickClosestView(vs,p,dst);
                        if( null!=v )
                            v = relayoutView(v,dst,post);
                        else
                            v = createViewAt(dst);
                    }

                    if( orientation==0 )
                    {
                        if( v.getLeft()<min )
                            min = v.getLeft();
                        if( v.getRight()>max )
                            max = v.getRight();
                    }
                    else
                    {
                        if( v.getTop()<min )
                            min = v.getTop();
                        if( v.getBottom()>max )
                            max = v.getBottom();
                    }
                }
            }
            // And leave rest views all removed
            while( p>0 )
            {
                --p;
                if( null!=vs[p] )
                    removeView(vs[p]);
            }

            // After a full rebind, recycled views still hold content bound for older data, so each
            // is flagged to be refreshed when reused by key.
            if( fullRelayout )
                markRecycledDirty();
            needsReLayout = false;
            fullRelayout = false;
            lastLayoutStart = visibleRange2.x;
            lastLayoutEnd = visibleRange2.y;
            // min<max fails when no view was placed (MAX_VALUE against MIN_VALUE), which keeps the
            // earlier bounds.
            if( min<max )
            {
                scrollMinBound = min;
                scrollMaxBound = max;
            }
            LL.d( this,"my try lay end called" );
            return;
        }
    }

    protected void clearLayoutPositions()
    {
        layoutChildren(false);
    }

    /**
     * Runs the same non-post pass as clearLayoutPositions; down() removes it from handler.
     */
    Runnable layoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            layoutChildren(false);
        }
    };
    protected void onDataChanged()
    {
        LL.e( this,"handle data changed called" );
        int nc = 0;
        if( null!=adapter )
            nc = adapter.getCount();
        else
            nc = 0;
        if( nc!=itemCount )
        {
            itemCount = nc;
            countChanged = true;
        }
        if( 0!=itemWidth&&0!=itemHeight )
        {
            if( orientation==0 )
            {
                boolean need_changed = false;
                ViewGroup vp = (ViewGroup)getParent();
                if( null!=vp )
                {
                    ViewGroup.LayoutParams plp = vp.getLayoutParams();
                    if( plp.width==ViewGroup.LayoutParams.WRAP_CONTENT )
                        need_changed = true;
                    else
                    {
                        // All items fitting counts as a change: 5 items with 120 px spacing need
                        // 600 px, less than a 720 px parent, so need_changed is set.
                        if( itemCount*horizontalItemSpace<vp.getWidth() )
                            need_changed = true;
                    }
                }
                if( countChanged&&need_changed )
                {
                    // Returns to the start and forgets the last range, so the coming layout
                    // rebinds from index 0 with every view refreshed.
                    setScrollX(0);
                    lastLayoutStart = lastLayoutEnd = -1;
                    fullRelayout = true;
                    requestLayout();
                    return;
                }

            }
            else
            {
                boolean need_changed = false;
                ViewGroup vp = (ViewGroup)getParent();
                if( null!=vp )
                {
                    ViewGroup.LayoutParams plp = vp.getLayoutParams();
                    if( plp.height==ViewGroup.LayoutParams.WRAP_CONTENT )
                        need_changed = true;
                    else
                    {
                        if( itemCount*verticalItemSpace<vp.getHeight() )
                            need_changed = true;
                    }
                }
                if( countChanged&&need_changed )
                {
                    setScrollY(0);
                    lastLayoutStart = lastLayoutEnd = -1;
                    fullRelayout = true;
                    requestLayout();
                    return;
                }
            }
        }
        else if( 0!=itemCount )
        {
            // The item size comes from the next measure.
            requestLayout();
            return;
        }

        // Calls onLayout directly instead of waiting for a layout pass, passing countChanged so
        // onLayout can account for removed items before positions are rebuilt.
        fullRelayout = true;
        onLayout(countChanged,0,0,0,0);
        startFling(0,0);

        invalidate();
    }

    private void resetLayout()
    {
        removeAllViewsInLayout();
        lastLayoutStart = lastLayoutEnd = -1;

        int nc = 0;
        if( null!=adapter )
            nc = adapter.getCount();
        else
            nc = 0;
        if( nc!=itemCount )
        {
            itemCount = nc;
            countChanged = true;
        }
        if( 0!=itemWidth&&0!=itemHeight )
        {
            if( orientation==0 )
            {
                ViewGroup vp = (ViewGroup)getParent();
                if( itemCount*horizontalItemSpace<vp.getMeasuredWidth() )
                {
                    setScrollX(0);
                    requestLayout();
                    return;
                }

            }
            else
            {
                ViewGroup vp = (ViewGroup)getParent();
                if( itemCount*verticalItemSpace<vp.getMeasuredHeight() )
                {
                    setScrollY(0);
                    requestLayout();
                    return;
                }
            }
        }
        else if( 0!=itemCount )
        {
            requestLayout();
            return;
        }

        onLayout(false,0,0,0,0);
        onUp(0,0);

        invalidate();
    }

    @Override
    public void removeAllViewsInLayout()
    {
        // Takes layoutLock, the lock findRecycledView also holds, while moving each child's entry
        // to recycledViews before the superclass drops the children.
        synchronized(layoutLock)
        {
            int n = getChildCount();
            View child;
            for( int i=0; i<n; ++i )
            {
                child = getChildAt(i);
                if( null!=child )
                    removeLayoutPosition(child);
            }
            super.removeAllViewsInLayout();

        }
    }

    Object layoutLock = new Object();
    LinkedList<RS_IT> recycledViews,attachedViews;


    /**
     * Taken from one sample view in onMeasure. The item spaces add that view's margins to its
     * size, and the child specs pin every bound view to exactly this size.
     */
    int itemWidth, itemHeight;
    int childWidthSpec,childHeightSpec;
    int horizontalItemSpace;
    int verticalItemSpace;

    int reservedOffset;

    /**
     * Set true by onLayout and cleared at the end of a full layoutChildren pass; while true, the
     * pass runs even if the range has not changed.
     */
    boolean needsReLayout;
    /**
     * Set when the adapter count differs from itemCount. onLayout clears it after it has triggered
     * offset accounting.
     */
    boolean countChanged;

    int measureSize;

    public void setScrollChangeLis( ScrollRateChangeLis l )
    {
        sLis = l;
    }

    @Override
    protected void onScrollChanged( int x,int y,int oldx,int oldy )
    {
        super.onScrollChanged(x,y,oldx,oldy);
        if( null!=sLis )
            sLis.onScrollChanged(x,y);
    }

    public void setLayoutChangeLis( LayoutChangedLis l )
    {
        lLis = l;
    }

    @Override
    protected void recordSelectionBounds()
    {
        final int wd = this.getMeasuredWidth();
        final int ht = this.getMeasuredHeight();
        if( lastWidth!=wd||lastHeight!=ht )
        {
            if( null!=lLis )
            {
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        lLis.onLayoutChanged(wd,ht);
                    }
                },100 );
            }
        }
        if( orientation==0 )
        {
            // A quarter of the measured extent, through >>2: a width of 1080 gives scrollThreshold
            // 270 and edgeEnd 810. With density 2.0, edgeRange is 7.
            scrollThreshold = this.getMeasuredWidth()>>2;
            edgeRange = (int)(3*density)+1;
            edgeEnd = this.getMeasuredWidth()-scrollThreshold;
        }
        else
        {
            scrollThreshold = this.getMeasuredHeight()>>2;
            edgeRange = (int)(3*density)+1;
            edgeEnd = this.getMeasuredHeight()-scrollThreshold;
        }
        // Moving attached views first gives them their new ids, so the layoutChildren call below
        // keeps them instead of recycling them.
        if( countChanged )
            relayoutAttached();
        layoutChildren( false );
        awakenScrollbars();
        checkScrollChanged();
    }
    int scrollThreshold;
    int edgeRange,edgeEnd;

    @Override
    protected void onLayout(boolean changed,int l,int t,int r,int b)
    {
        if( null==adapter )
            return;
        if( countChanged )
        {
            accumulateRemovedOffset();
        }
        super.onLayout(changed|countChanged,l,t,r,b);

        // Forces the next layoutChildren to run even if the visible range is unchanged.
        needsReLayout = true;
        countChanged = false;
    }


    @Override
    protected void computeMaxScroll()
    {
        // Content ends at the last item's far edge plus its trailing margin and padding
        if( null!=positions&&positions.length>0 )
        {
            if( orientation==0 )
            {
                contentSize = positions[positions.length-1].right;
            }
            else
            {
                contentSize = positions[positions.length-1].bottom;
            }
            if( null!=itemLayoutParams )
            {
                if( orientation==0 )
                    contentSize += itemLayoutParams.rightMargin+getPaddingRight();
                else
                    contentSize += itemLayoutParams.bottomMargin+getPaddingBottom();
            }
        }
        super.computeMaxScroll();
    }

    @Override
    protected void layoutHorizontal()
    {
        int stt = -alignOffset+getPaddingLeft();
        int pht = getMeasuredHeight();
        int tp = getPaddingTop();
        int bt = pht-getPaddingBottom();

        int n = itemCount;

        if( null==itemLayoutParams )
            itemLayoutParams = defaultLayoutParams();
        for( int i=0; i<n; ++i )
        {
            stt += itemLayoutParams.leftMargin;
            LP clp = new LP(itemWidth,itemHeight);
            switch( gravity )
            {
                case 0:
                    clp.setOrigin(stt,tp);
                    break;
                case 2:
                    clp.setOrigin(stt,bt-itemHeight);
                    break;
                default:
                    clp.setOrigin(stt,(pht-itemHeight)>>1);
                    break;
            }
            stt += itemWidth+itemLayoutParams.rightMargin;
            // The item's hashCode is stored so accumulateRemovedOffset can later match old entries
            // against the new adapter items.
            if( null!=adapter )
                clp.reserved = adapter.getItem(i).hashCode();
            childPositions.addLast(clp);
        }
    }

    @Override
    protected void layoutVertical()
    {
        int stt = getPaddingTop()-alignOffset,pwd = getMeasuredWidth();
        int n = itemCount;
        int pdl = getPaddingLeft(),pdr = pwd-getPaddingRight();
        int maxwd = pdr-pdl;
        if( null==itemLayoutParams )
            itemLayoutParams = defaultLayoutParams();
        for( int i=0; i<n; ++i )
        {
            stt += itemLayoutParams.topMargin;
            // Clamps the width to the space inside the padding, and the clamp persists in
            // itemWidth: a 500 px width with 20 px padding on each side limits a 480 px item to
            // 460.
            itemWidth = itemWidth<maxwd?itemWidth:maxwd;
            LP clp = new LP(itemWidth,itemHeight);
            switch( horizontalGravity )
            {
                case 0:
                    clp.setOrigin(pdl,stt);
                    break;
                case 2:
                    clp.setOrigin(pdr-itemWidth,stt);
                    break;
                default:
                    clp.setOrigin((pwd-itemWidth)>>1,stt);
                    break;
            }
            stt += itemHeight+itemLayoutParams.bottomMargin;
            if( null!=adapter )
                clp.reserved = adapter.getItem(i).hashCode();
            childPositions.addLast(clp);
        }
    }


    @Override
    protected void fillVisibleRange(int[] range)
    {
        if( useSuperScrollLimits )
        {
            super.fillVisibleRange(range);
            return;
        }
        int mwd = getMeasuredWidth();
        int rmt = getContentSize();
        int dtwd = rmt - mwd;
        if( dtwd<0 )
        {
            range[0] = _gscx();
            range[1] = range[0]+mwd;
            return;
        }
        int stt = _gscx();
        int edd = stt+mwd;
        mwd <<= 1;
        if( dtwd<mwd )
            mwd = dtwd;
        range[0] = stt-mwd;
        range[1] = edd+mwd;
    }

    @Override
    protected void fillVisibleRangeVertical(int[] range)
    {
        if( useSuperScrollLimits )
        {
            super.fillVisibleRangeVertical(range);
            return;
        }
        int mht = getMeasuredHeight();
        int rmt = getContentSize();
        int dtwd = rmt - mht;
        if( dtwd<0 )
        {
            range[0] = _gscy();
            range[1] = range[0]+mht;
            return;
        }
        int stt = _gscy();
        int edd = stt+mht;
        mht <<= 1;
        if( dtwd<mht )
            mht = dtwd;
        range[0] = stt-mht;
        range[1] = edd+mht;
    }

    /**
     * When true, both visible-range methods defer to the superclass.
     */
    boolean useSuperScrollLimits;
    /**
     * Makes the next layoutChildren rebind every kept child through the adapter. onDataChanged and
     * onScrollCanceled set it, and the pass clears it.
     */
    boolean fullRelayout;
    /**
     * Layout params of the sample view; its margins drive item spacing, slot origins and content
     * size.
     */
    CLContainer.LayoutParams itemLayoutParams;
    public interface ScrollRateChangeLis
    {
        public void onScrollChanged( int x,int y );
    }

    public interface LayoutChangedLis
    {
        public void onLayoutChanged( int w,int h );
    }
    public ScrollRateChangeLis sLis;
    public LayoutChangedLis lLis;

    @Override
    protected void checkScrollChangedY()
    {
        if( verticalItemSpace==0 )
            return;
        int ple = _gscy()-getPaddingTop();
        int cp = ple/verticalItemSpace;
        if( selectedIndex!=cp||countChanged )
        {
            selectedIndex = cp;
            if( null!=selectionListener )
                selectionListener.onSelectionChanged(cp);
            awakenScrollbars();
        }
    }

    @Override
    protected void checkScrollChangedX()
    {
        if( horizontalItemSpace==0 )
            return;
        int ple = _gscx()-getPaddingLeft();
        int cp = ple/horizontalItemSpace;

        if( selectedIndex!=cp||countChanged )
        {
            selectedIndex = cp;
            if( null!=selectionListener )
                selectionListener.onSelectionChanged(cp);
            awakenScrollbars();
        }
    }

    @Override
    public boolean down( float x,float y )
    {
        if( !touchable )
            return false;
        boolean bs = animating;
        if( animating )
        {
            scroller.abortAnimation();
            onScrollCanceled();
            animating = false;
        }

        boolean b = super.down(x,y);
        if( b )
        {
            cancelLayout = true;
            handler.removeCallbacks(layoutRunnable);
        }
        else if( bs )
            startFling(0,0);
        return b;
    }

    @Override
    public void onUp( float vx,float vy )
    {
        // Cleared before delegating, so layout passes from here on are not aborted.
        cancelLayout = false;

        LL.d( this,"cancel try lay is set to false" );
        super.onUp(vx,vy);
    }


    @Override
    public void setSelection( int id )
    {
        if( null==positions||id<0||id>=positions.length )
            return;

        final LP lp = positions[id];
        if( orientation==0 )
        {
            int nle = lp.left;
            int nri = lp.right;
            selectedIndex = id;
            selectedStart = nle;
            selectedEnd = nri;

            int pwd = getMeasuredWidth();
            int mle = _gscx();
            int mri = mle+pwd;
            int vwd = lp.getWidth();
            if( vwd>=pwd )
                smoothScrollBy(nle-mle,0);
            else if( nle>mri )
                smoothScrollBy(nri-mri,0);
            else if( nri<mle )
                smoothScrollBy(nle-mle,0);
            else if( nle<mle )
                smoothScrollBy(nle-mle,0);
            else if( nri>mri )
                smoothScrollBy(nri-mri,0);
        }
        else
        {
            int nle = lp.top;
            int nri = lp.bottom;
            selectedIndex = id;
            selectedStart = nle;
            selectedEnd = nri;

            int pwd = getMeasuredHeight();
            int mle = _gscy();
            int mri = mle+pwd;
            int vwd = lp.getHeight();
            if( vwd>=pwd )
                smoothScrollBy(0,nle-mle);
            else if( nle>mri )
                smoothScrollBy(0,nri-mri);
            else if( nri<mle )
                smoothScrollBy(0,nle-mle);
            else if( nle<mle )
                smoothScrollBy(0,nle-mle);
            else if( nri>mri )
                smoothScrollBy(0,nri-mri);
        }
        if( null!=selectionListener )
            selectionListener.onSelectionChanged(id);
    }

    public BaseAdapter getAdapter()
    {
        return adapter;
    }

    protected void awakenScrollbars()
    {
        if( isHorizontalScrollBarEnabled()||isVerticalScrollBarEnabled() )
            awakenScrollBars(200);
    }

    /**
     * Scrollbar extent is a quarter of the view size, for example 200 for an 800 px height,
     * measured against maxScroll as the range.
     */
    public int computeVerticalScrollExtent()
    {
        return getHeight()>>2;
    }

    public int computeHorizontalScrollExtent()
    {
        return getWidth()>>2;
    }

    public int computeHorizontalScrollRange()
    {
        return maxScroll;
    }

    public int computeVerticalScrollRange()
    {
        return maxScroll;
    }

    protected int getContentSize()
    {
        if( orientation==0 )
            return horizontalItemSpace*itemCount;
        else
            return verticalItemSpace*itemCount;
    }

    private void setChildrenDrawingCache(boolean enabled)
    {
        final int size = getChildCount();
        for (int i = 0; i < size; i++)
        {
            final View child = getChildAt(i);

            if (child.getVisibility() != GONE)
            {
                child.setDrawingCacheEnabled(enabled);
            }
        }
    }

    protected int computeHorizontalScrollOffset()
    {
        return scrollOffsetX;
    }

    protected int computeVerticalScrollOffset()
    {
        return scrollOffsetY;
    }


    @Override
    public int getMaxVilocity( float sdx,float sdy )
    {
        int da = 0;
        if( orientation==0 )
        {
            if( sdx<0 )
                da = scrollMaxBound-_gscx()-getMeasuredWidth();
            else
                da = _gscx()-scrollMinBound;
        }
        else
        {
            if( sdy<0 )
                da = scrollMaxBound-_gscy()-getMeasuredHeight();
            else
                da = _gscy()-scrollMinBound;
        }
        if( da>0 ) return da;
        else
            return 0;
    }

    protected int mapPosition( int id )
    {
        return id;
    }


    private View findRecycledView( Object id )
    {
        synchronized(layoutLock)
        {
            int sz = recycledViews.size();
            if( sz==0 )
                return null;
            RS_IT i;
            View vm = null;
            if( null!=id )
            {
                vm = findViewByKey(recycledViews,id);
                if( null!=vm )
                    return vm;

            }

            while( recycledViews.size()>0 )
            {
                i = recycledViews.pop();
                vm = i.getView();
                if( null==vm )
                    continue;
                else
                    return vm;
            }
            return vm;
        }
    }

    private View findViewByKey( LinkedList<RS_IT> list,Object key )
    {
        if( null==key )
            return null;
        Iterator<RS_IT> it = list.iterator();
        RS_IT i;
        while( it.hasNext() )
        {
            i = it.next();
            if( key.equals(i.key) )
            {
                View v = i.getView();
                it.remove();
                return v;
            }
        }
        return null;
    }



    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int wd = MeasureSpec.getSize(widthMeasureSpec);
        int ht = MeasureSpec.getSize(heightMeasureSpec);
        measureSize = wd;
        measureSize = ht;

        final int mdwd = MeasureSpec.getMode(widthMeasureSpec);
        final int mdht = MeasureSpec.getMode(heightMeasureSpec);

        if( null==adapter )
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if( adapter.getCount()==0 )
        {
            horizontalItemSpace = 0;
            verticalItemSpace = 0;
            itemWidth = 0;
            itemHeight = 0;
            measureContainer(wd,ht,mdwd,mdht);
            return;
        }
        // An existing child is preferred as the sample because it is already bound.
        View vm = getChildAt(0);
        if( null!=vm )
        {
            measureItem( vm,widthMeasureSpec,heightMeasureSpec );
            itemHeight = vm.getMeasuredHeight();
            itemWidth = vm.getMeasuredWidth();
            // measureItem has just reset the spaces to the margins, so += gives margins plus size
            // without piling up across measures: margins 8+8 and width 100 give 116.
            horizontalItemSpace += itemWidth;
            verticalItemSpace += itemHeight;
            childWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth,MeasureSpec.EXACTLY);
            childHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight,MeasureSpec.EXACTLY);
            itemLayoutParams = toLayoutParams(vm.getLayoutParams());
            measureContainer(wd,ht,mdwd,mdht);
            return;
        }
        // Without children, item 0's recycled view is used if there is one, otherwise a new
        // adapter view.
        vm = findRecycledView(adapter.getItem(0));
        if( null==vm )
        {
            vm = adapter.getView(0,null,this);
            removeLayoutPosition(vm);
        }

        measureItem( vm,widthMeasureSpec,heightMeasureSpec );

        itemHeight = vm.getMeasuredHeight();
        itemWidth = vm.getMeasuredWidth();
        horizontalItemSpace += itemWidth;
        verticalItemSpace += itemHeight;
        childWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth,MeasureSpec.EXACTLY);
        childHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight,MeasureSpec.EXACTLY);
        measureContainer(wd,ht,mdwd,mdht);
        itemLayoutParams = toLayoutParams(vm.getLayoutParams());
    }

    private void measureContainer( int pwd,int pht,int mdwd,int mdht )
    {
        if( orientation==0 )
        {
            if( pwd>=0 )
            {
                if( 0==pwd )
                    pwd = horizontalItemSpace*itemCount+getPaddingLeft()+getPaddingRight();
                else
                {
                    if( mdwd!=MeasureSpec.EXACTLY )
                    {
                        int cnt = horizontalItemSpace*itemCount+getPaddingLeft()+getPaddingRight();
                        if( cnt<pwd )
                            pwd = cnt;
                    }
                }
            }
            if( pht>=0 )
            {
                if( 0==pht )
                    pht = verticalItemSpace+getPaddingTop()+getPaddingBottom();
                else
                {
                    if( mdht!=MeasureSpec.EXACTLY )
                    {
                        int cnt = verticalItemSpace+getPaddingTop()+getPaddingBottom();
                        if( cnt<pht )
                            pht = cnt;
                    }

                }
            }
            setMeasuredDimension(pwd,pht);
        }
        else
        {
            if( pht>=0 )
            {
                if( 0==pht )
                    pht = verticalItemSpace*itemCount+getPaddingTop()+getPaddingBottom();
                else
                {
                    if( mdht!=MeasureSpec.EXACTLY )
                    {
                        int cnt = verticalItemSpace*itemCount+getPaddingTop()+getPaddingBottom();
                        if( cnt<pht )
                            pht = cnt;
                    }
                }
            }
            if( pwd>=0 )
            {
                if( 0==pwd )
                    pwd = horizontalItemSpace+getPaddingLeft()+getPaddingRight();
                else
                {
                    if( mdwd!=MeasureSpec.EXACTLY )
                    {
                        int cnt = horizontalItemSpace+getPaddingLeft()+getPaddingRight();
                        if( cnt<pwd )
                            pwd = cnt;
                    }
                }
            }
            setMeasuredDimension(pwd,pht);
        }
    }

    private void measureItem( View v,int mswd,int msht )
    {
        if( null==v )
            return;
        int pwd = MeasureSpec.getSize(mswd)-getPaddingLeft()-getPaddingRight();
        int pht = MeasureSpec.getSize(msht)-getPaddingTop()-getPaddingBottom();
        CLContainer.LayoutParams lp = toLayoutParams( v.getLayoutParams() );
        if( orientation==1 )
            pwd = pwd-lp.leftMargin-lp.rightMargin;
        else
            pht = pht-lp.topMargin-lp.bottomMargin;
        // Resets both spaces to the margins alone; onMeasure then adds the measured size.
        horizontalItemSpace = lp.leftMargin+lp.rightMargin;
        verticalItemSpace = lp.topMargin+lp.bottomMargin;
        if( lp.width==ViewGroup.LayoutParams.MATCH_PARENT )
            pwd = MeasureSpec.makeMeasureSpec(pwd,MeasureSpec.EXACTLY);
        else if( lp.width==ViewGroup.LayoutParams.WRAP_CONTENT )
            pwd = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        else
            pwd = MeasureSpec.makeMeasureSpec(lp.width,MeasureSpec.EXACTLY);
        if( lp.height==ViewGroup.LayoutParams.MATCH_PARENT )
            pht = MeasureSpec.makeMeasureSpec(pht,MeasureSpec.EXACTLY);
        else if( lp.height==ViewGroup.LayoutParams.WRAP_CONTENT )
            pht = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        else
            pht = MeasureSpec.makeMeasureSpec(lp.height,MeasureSpec.EXACTLY);
        v.measure( pwd,pht );
    }

    protected void layoutViewAt( View v,int dst )
    {
        LP clp = positions[dst];
        v.layout( clp.left,clp.top,clp.right,clp.bottom );
    }

    @Override
    protected int getChildDrawIndex(View v,int indexInside )
    {
        return v.getId();
    }

    private void markRecycledDirty()
    {
        Iterator<RS_IT> it = recycledViews.iterator();
        RS_IT i = null;
        while( it.hasNext() )
        {
            i = it.next();
            i.needsRelayout = true;
        }
    }

    class RS_IT
    {
        WeakReference<View> viewRef;
        Object key;
        boolean needsRelayout;

        RS_IT( Object key,View view )
        {
            viewRef = new WeakReference<>(view);
            this.key = key;
        }

        public View getView()
        {
            return viewRef.get();
        }

    }

    @Override
    protected void findRangeHorizontal( int[] rg,Point p )
    {
        super.findRangeHorizontal(rg,p);
        if( p.x<0 )
            p.x = 0;
        if( p.y>itemCount )
            p.y = itemCount;
    }

    @Override
    protected void findRangeVertical( int[] rg,Point p )
    {
        super.findRangeVertical(rg,p);
        if( p.x<0 )
            p.x = 0;
        if( p.y>itemCount )
            p.y = itemCount;
    }

    private View findViewForPosition( int dst,int[] inid)
    {
        Iterator<RS_IT> it = recycledViews.iterator();
        int pid = mapPosition( dst );
        Object key = adapter.getItem( pid );
        int max_dis = Integer.MIN_VALUE;
        RS_IT data = null;
        while( it.hasNext() )
        {
            RS_IT i = it.next();
            View v = i.getView();

            if( null==v )
            {
                it.remove();
                continue;
            }
            if( key==i.key )
            {
                v.setId(dst);
                addViewInLayout(v, -1, toLayoutParams(v.getLayoutParams()));
                it.remove();
                attachedViews.add(i);

                if( fullRelayout||i.needsRelayout )
                {
                    i.needsRelayout = false;
                    refreshView(v,dst);
                }
                else
                    layoutViewAt(v,dst);
                return v;
            }

            // Without an exact match, remember the recycled view farthest from dst
            int dis = Math.abs( v.getId()-dst );
            if( dis>max_dis )
            {
                data = i;
                max_dis = dis;
            }
        }

        if( null!=data )
        {
            // With no exact match, the entry farthest by id is reused and always rebound: with
            // recycled ids 2 and 30 and dst 10, view 30 is taken.
            recycledViews.remove( data );
            if( null!=data )
            {
                View v = data.getView();

                if( null!=v )
                {
                    v.setId(dst);
                    addViewInLayout(v, -1, toLayoutParams(v.getLayoutParams()));
                    // The key becomes the new item so later identity lookups find this view.
                    data.key = key;
                    attachedViews.add(data);

                    refreshView(v,dst);
                    data.needsRelayout = false;
                    return v;
                }
            }
        }
        return null;
    }

    private View pickClosestView( View[] vs,int n,int dst )
    {
        int min = Integer.MAX_VALUE,max = Integer.MIN_VALUE;
        int minps = -1,maxps = -1;
        int id = 0;
        for( int i=0; i<n; ++i )
        {
            if( null==vs[i] )
                continue;
            id = vs[i].getId();
            if( id<min )
            {
                min = id;
                minps = i;
            }
            if( id>max )
            {
                max = id;
                maxps = i;
            }
        }
        if( -1==minps||-1==maxps )
            return null;
        View v = null;
        if( dst>max )
        {
            v = vs[minps];
            vs[minps] = null;
        }
        else if( dst<min )
        {
            int ra = dst-min;
            int rb = max-dst;
            if( ra>rb )
            {
                v = vs[minps];
                vs[minps] = null;
            }
            else
            {
                v = vs[maxps];
                vs[maxps] = null;
            }
        }
        else
        {
            v = vs[maxps];
            vs[maxps] = null;
        }
        return v;
    }

    private void moveView( View v,int dst )
    {
        layoutViewAt( v,dst );
        v.setId(dst);
    }

    private View relayoutView( View v,int dst,boolean post )
    {
        int pid = mapPosition( dst );
        Object data = adapter.getItem( pid );
        LL.e( this,"relayout former  frm to "+v.getId()+"  "+dst );
        View nv = null;
        if( post )
            nv = v;
        else
        {
            nv = adapter.getView(pid,v,this);
        }
        if( nv==v )
        {
            updateKeyForView(data,nv,attachedViews);
            LL.e( this,"set ky by view " );
        }
        else
        {
            // remove former position for the view
            removeLayoutPosition(v);
            v.setId( -1 );
            attachedViews.add(new RS_IT(data,nv));
            removeViewInLayout(v);
            addViewInLayout(nv, -1, toLayoutParams(v.getLayoutParams()));
            LL.e( this,"rm add new view in relayout " );
        }
        if( nv.isLayoutRequested() )
            nv.measure(childWidthSpec,childHeightSpec);
        layoutViewAt( nv,dst );
        // The id is set last, so children stay keyed by item index for the next pass.
        nv.setId(dst);
        return nv;
    }

    private View rebindView( View v,int dst)
    {
        int pid = mapPosition( dst );
        Object data = adapter.getItem( pid );
        View nv = adapter.getView(pid,v,this);
        if( nv==v )
            updateKeyForView(data,nv,attachedViews);
        else
        {
            // remove former position for the view
            removeLayoutPosition( v );
            attachedViews.add(new RS_IT(data,nv));
            removeViewInLayout( v );
            addViewInLayout(nv, -1, toLayoutParams(v.getLayoutParams()));
        }
        if( nv.isLayoutRequested() )
        {
            nv.measure(childWidthSpec,childHeightSpec);
            layoutViewAt(nv,dst);
        }
        layoutViewAt( nv,dst );
        return v;
    }

    private View createViewAt(int st)
    {
        int pid = mapPosition( st );
        Object data = adapter.getItem( pid );
        View v = null;
        v = adapter.getView(pid, v, this);
        attachedViews.add(new RS_IT(data, v));
        v.setId(st);
        addViewInLayout(v, -1, toLayoutParams(v.getLayoutParams()));
        v.measure(childWidthSpec,childHeightSpec);
        layoutViewAt(v,st);
        v.setDrawingCacheEnabled( true );
        return v;
    }

    private void remeasureView( View vt,int id )
    {
        if( vt.isLayoutRequested() )
        {
            vt.measure(childWidthSpec,childHeightSpec);
            layoutViewAt( vt,id );
        }
    }

    private void removeLayoutPosition( View v )
    {
        if( null==v )
            return;
        Iterator<RS_IT> it = attachedViews.iterator();
        RS_IT i = null;
        while( it.hasNext() )
        {
            i = it.next();
            if( v!=i.getView())
                continue;
            if( null!=v )
                it.remove();
            else
            {
                it.remove();
            }
            break;
        }
        if( null!=i&&v==i.getView() )
            recycledViews.add( i );
    }

    private void updateKeyForView( Object key,View v,LinkedList<RS_IT> list )
    {
        if( null==v )
            return;
        Iterator<RS_IT> it = list.iterator();
        RS_IT i = null;
        while( it.hasNext() )
        {
            i = it.next();
            if( v!=i.getView() )
                continue;
            if( null!=v )
                i.key = key;
            else
                it.remove();
            break;
        }
    }

    private View findAttachedView( Object tag )
    {
        Iterator<RS_IT> it = attachedViews.iterator();
        RS_IT i = null;
        View v = null;
        while( it.hasNext() )
        {
            i = it.next();
            v = i.getView();
            if( null==v )
            {
                it.remove();
                continue;
            }
            if( i.key==tag )
            {
                return i.getView();
            }
        }
        return null;
    }

    private void refreshView( View v,int dst )
    {
        int pid = mapPosition( dst );
        Object data = adapter.getItem( pid );
        View nv = null;

        nv = adapter.getView(pid,v,this);

        if( nv!=v )
        {
            // remove former position for the view
            removeLayoutPosition(v);
            v.setId( -1 );
            attachedViews.add(new RS_IT(data,nv));
            removeViewInLayout(v);
            addViewInLayout(nv, -1, toLayoutParams(v.getLayoutParams()));
            LL.e( this,"rm add new view in relayout " );
        }
        if( nv.isLayoutRequested() )
            nv.measure(childWidthSpec,childHeightSpec);
        layoutViewAt( nv,dst );
        nv.setId( dst );
    }

    private boolean fillViewAt( View current,int id,int index )
    {
        Object data = adapter.getItem( id );
        View v = null;
        if( null==data )
            v = current;
        else
            v = findAttachedView( data );
        if( v==current&&null!=current )
            return false;
        if( null==v )
            v = current;
        
        View vt = adapter.getView( id,v,this );
        
        if( null!=v&&vt!=v )
        {
            addViewInLayout( vt,index,toLayoutParams(v.getLayoutParams()),false );
            attachedViews.add(new RS_IT(adapter.getItem(id),vt));
            LP clp = positions[id];
            vt.measure(childWidthSpec,childHeightSpec);
            vt.layout( clp.left,clp.top,clp.right,clp.bottom );
            return true;
        }

        LP clp = positions[id];
        
        if( vt.isLayoutRequested() )
        {
            vt.measure(childWidthSpec,childHeightSpec);
            vt.layout( clp.left,clp.top,clp.right,clp.bottom );
        }
        if( v!=current )
        {
            return true;
        }
        return false;
    }

    // Sums the extent of removed items that lay before the scroll position
    private void accumulateRemovedOffset()
    {
        // Stops any move animation first, so views sit at their final slots before offsets are
        // read.
        cancelLayoutAnimation();

        // The positions still hold the old layout here, while the adapter already has the new
        // items.
        if( 0==itemCount||null==(adapter.getItem(0))||null==positions )
            return;
        int rts = 0;
        if( orientation==0 )
            rts = _gscx();
        else
            rts = _gscy();
        int ic = 0;
        LinkedList<Integer> list = new LinkedList<>();
        int n = adapter.getCount();
        int has = 0;
        boolean inuse = true;
        while( ic<n )
        {
            // Collects the new items' hashes. A zero hash stops collecting and skips matching,
            // leaving the offset as it was.
            has = adapter.getItem(ic++).hashCode();
            if( 0==has )
            {
                inuse = false;
                break;
            }
           list.add(has);
        }
        if( inuse )
        {
           // Each old entry consumes a matching new hash. An entry with no match whose far edge
           // lies before the scroll position counts as removed: one 116 px item removed to the
           // left adds 116 to removedLeftOffset.
           for( LP clp:positions )
            {
                int has_code = clp.reserved;
                inuse = true;
                for( Integer hts:list )
                {
                   if( hts==has_code )
                    {
                        list.remove(hts);
                        inuse = false;
                       break;
                    }
                }
                if( inuse&&(orientation==0?clp.right:clp.bottom)<rts )
                {
                    if( orientation==0 )
                        removedLeftOffset += clp.getWidth();
                    else
                        removedTopOffset += clp.getHeight();
                }
            }
        }
        // Shifts the scroll back by the removed extent so the items on screen stay put.
        // relayoutAttached later uses the same offsets in its deltas and then zeroes them.
        scrollTo(scrollOffsetX-removedLeftOffset,scrollOffsetY-removedTopOffset);
    }

    // Moves attached views to their items' new positions, animating the move when enabled
    private void relayoutAttached()
    {
        // With no items, no first item or no positions, every child is removed and recycled.
        if( 0==itemCount||null==(adapter.getItem(0))||null==positions )
        {
            removeAllViewsInLayout();
            return;
        }

        int n = adapter.getCount();
        Iterator<RS_IT> it = attachedViews.iterator();
        RS_IT i = null;
        boolean next;
        View v = null;
        while( it.hasNext() )
        {
            i = it.next();
            v = i.getView();
            Object key = i.key;
            if( null==v )
            {
                it.remove();
                continue;
            }
            next = false;
            // Finds the item's new index by identity. The view takes that id, and either gets an
            // animation offset or is laid out straight away.
            for( int ps=0; ps<n; ++ps )
            {
                Object data = adapter.getItem( ps );
                if( key==data )
                {
                    next = true;
                    v.setId(ps);
                    LP clp = positions[ps];
                    if( animateChanges )
                    {
                        // The offset is the old position minus the new slot minus the removed
                        // extent, because the scroll has already moved by that extent. Entries
                        // whose setDelta returns true are animated with their view in the tag.
                        if( clp.setDelta(v.getLeft()-clp.left-removedLeftOffset,v.getTop()-clp.top-removedTopOffset))
                        {
                            animatingItems.add(clp);
                            clp.slot = ps;
                            clp.setTag(v);
                        }
                    }
                    else
                        v.layout( clp.left,clp.top,clp.right,clp.bottom );
                    break;
                }
            }
            // Views whose item no longer exists are removed and recycled.
            if( !next )
            {
                removeViewInLayout( v );
                it.remove();
                recycledViews.add( i );
            }
        }
        removedLeftOffset = removedTopOffset = 0;

        if( animateChanges&&animatingItems.size()>0 )
            layoutAnimator.start();
    }

    /**
     * Entries whose tag holds the view being moved. applyLayoutAnimation empties the list on the
     * final frame.
     */
    LinkedList<LP> animatingItems = new LinkedList<>();
    boolean layoutPending;
    /**
     * Pixel extent along the scroll axis that the bound views cover; getMaxVilocity limits flings
     * to it.
     */
    int scrollMinBound,scrollMaxBound;
    boolean animateChanges = true;
    ValueAnimator layoutAnimator;
    private void cancelLayoutAnimation()
    {
        if( animateChanges )
        {
            LL.e( this,"cancel animation change is called" );
            layoutAnimator.cancel();
            Iterator<LP> it = animatingItems.iterator();
            View vm;
            LP clp;
            while( it.hasNext() )
            {
                clp = it.next();
                if( clp.tag!=null )
                {
                    vm = (View)clp.tag;
                    clp.tag = null;
                    vm.layout(clp.left,clp.top,clp.right,clp.bottom);
                }
            }
        }
    }

    private void applyLayoutAnimation( float ftp )
    {
        Iterator<LP> it = animatingItems.iterator();
        LL.e( this,"doing layout change "+ftp+"  "+animatingItems.size() );
        LP clp,temp = new LP();
        View vm;
        while( it.hasNext() )
        {
            clp = it.next();
            if( clp.tag!=null )
            {
                clp.applyDelta(temp,ftp);
                vm = (View)clp.tag;
                vm.layout(temp.left,temp.top,temp.right,temp.bottom);
            }
        }
        invalidate();
        if( ftp==0 )
        {
            it = animatingItems.iterator();
            while( it.hasNext() )
            {
                clp = it.next();
                if( null!=clp.tag )
                    clp.tag = null;
            }
            animatingItems.clear();
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        attachedViews.clear();
        recycledViews.clear();
    }


    /**
     * Removed extents summed by accumulateRemovedOffset, consumed and reset to zero by
     * relayoutAttached.
     */
    int removedLeftOffset,
        removedTopOffset;
}
