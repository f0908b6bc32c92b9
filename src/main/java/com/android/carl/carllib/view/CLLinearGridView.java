/*
 * Arranges child views in a grid with a fixed number of columns. The children come either from XML
 * or from a BaseAdapter. Each measure path works out every child's cell position and stores it in
 * the child's LayoutParams as posX/posY. onLayout then places each child at that position with its
 * measured size, so a layout pass depends on a measure pass having run first. onMeasure chooses a
 * measure path from the incoming sizes and modes. setAdapter builds the children and registers an
 * observer, and whenever the adapter reports a change, syncChildren brings the children back in
 * line with it. A single shared click listener turns a click on a child into that child's index.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.CLUtilLoader;

import java.lang.reflect.Field;

public final class CLLinearGridView extends ViewGroup{

	/**
	 * A value of 0 puts every child in one row, because each measure path uses the child count
	 * instead. The default of 3 can be replaced by the XML cols attribute or by setCols.
	 */
	private int columns=3;
    /**
     * Read only by measureWithSpecs, and only when the height mode is not AT_MOST. With 1, every
     * row takes the cell height and the block of rows is centred vertically. With 2, the block is
     * pushed to the bottom padding.
     */
    private int linGravity=0;//0-topleft;1-center;2-bottomright

    /**
     * onChanged brings the children back in line with the adapter. onInvalidated only redraws and
     * requests a layout, and leaves the existing children as they are.
     */
    private DataSetObserver dataObserver=new DataSetObserver(){
        @Override
        public void onChanged() {
            syncChildren();
        }

        @Override
        public void onInvalidated() {
            invalidate();
            requestLayout();
        }
	};
    BaseAdapter adapter;
    /**
     * One listener shared by every child and by the grid itself. It is null until
     * setOnItemClickListener receives a non-null listener.
     */
    OnClickListener childClickListener;
    ItemClickLis itemClickListener;

    /**
     * pos is the index of the clicked view among the direct children, or -1 if the view is not one
     * of them.
     */
    public static interface ItemClickLis{
        void onItemClick(View v,int pos);
    }

    public CLLinearGridView(Context context) {
        super(context);
        CLUtilLoader.getInstance().asset();
    }

    public CLLinearGridView(Context context,AttributeSet attrs) {
        super(context,attrs);
        CLUtilLoader.getInstance().asset();
        // The styleable array and the two attribute indices are looked up by name through
        // reflection on this library's R class, not through generated constants.
        TypedArray attributes=context.obtainStyledAttributes(attrs, this.getArrayByName(context, "styleable", "CLLinearGridView"));
        int in_cols=this.getIdByName(context, "styleable", "CLLinearGridView_cols");
        int in_gra=this.getIdByName(context, "styleable", "CLLinearGridView_lingravity");

        // Only attributes actually set in XML are visited, so any attribute left unset keeps the
        // field default of 3 or 0.
        int count = attributes.getIndexCount();
        int attr;
        for (int i = 0; i < count; i++) {
            attr = attributes.getIndex(i);
            if (attr == in_cols) {
                columns=attributes.getInt(attr, 3);
            }else if(attr==in_gra){
                 linGravity=attributes.getInt(attr, 0);
            }
        }
        // The TypedArray must be recycled once, after all values have been read.
        attributes.recycle();
		
	}

    /**
     * Each child is placed at the position stored in its LayoutParams during measure, at its
     * measured size.
     */
    @Override
    protected void onLayout(boolean ch, int l, int t, int r, int b) {
        // positions were computed during measure and stored in the layout params
        int count=getChildCount();
        // The l, t, r and b arguments are ignored, because posX and posY already include padding
        // and are relative to this view.
        int i=0;
        View v;
        while(i<count){
            v=getChildAt(i++);
            LayoutParams lp=(LayoutParams)v.getLayoutParams();
            v.layout(lp.posX, lp.posY,lp.posX+v.getMeasuredWidth(), lp.posY+v.getMeasuredHeight());
        }
    }
	
	/**
	 * Measures each child with no limit and packs the children left to right with their margins,
	 * starting a new row after every columns children. A row is as tall as its tallest child plus
	 * margins, and the view is as wide as its widest row. For example, with two columns, children
	 * 40 and 60 wide and margins of 5 give a row width of padding plus 50 plus 70.
	 */
	private void measureWrapped() {

		int swd=MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int sht=MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		
		int i=0;
		int n=getChildCount();
		// With no children the loop never runs, so a column count of 0 is never used as a divisor
		// and only the padding is measured.
		int columns=this.columns==0?n:this.columns;
		MarginLayoutParams lp;
        int max_wd=0;
		int max_row_ht=0;
		int c_wd;//wd of child
		int c_ht;//ht
		int c_ri=getPaddingLeft();//total r xis
		int max_ht=getPaddingTop();
		View v;
		while(i<n){
			v=getChildAt(i++);
			v.measure(swd, sht);
			lp=(MarginLayoutParams)v.getLayoutParams();
			
			c_wd= v.getMeasuredWidth();
			c_ri+=lp.leftMargin;
			// The child's bounds are set here only as a way to carry the position, which is then
			// copied into posX and posY below.
			v.setLeft(c_ri);
			c_ri+=c_wd;
			v.setRight(c_ri);
			c_ri+=lp.rightMargin;
			
			// max_ht holds the top of the current row, and the child sits one top margin below it.
			c_ht = max_ht+lp.topMargin;
			v.setTop(c_ht);
			c_ht+=v.getMeasuredHeight();
			v.setBottom(c_ht);
			LayoutParams clp=(LayoutParams)lp;
			clp.posX=v.getLeft();
			clp.posY=v.getTop();
			c_ht = v.getMeasuredHeight()+lp.topMargin+lp.bottomMargin;
			if(c_ht>max_row_ht) max_row_ht=c_ht;
			// i has already been incremented, so i%columns==0 right after the last child of a full
			// row, and i==n closes a short final row.
			if(i%columns==0||i==n){
				if(c_ri>max_wd) max_wd=c_ri;
				c_ri=getPaddingLeft();
				max_ht+=max_row_ht;
				max_row_ht=0;
			}
		}
		this.setMeasuredDimension(max_wd+getPaddingRight(), max_ht+getPaddingBottom());
	}
	
	/**
	 * Delegates to measureWrapped, so any width or height offered by the parent plays no part.
	 */
	private void measureUnspecified(){
		measureWrapped();
	}
	
	/**
	 * Gives each cell an equal share of the width and lets the children choose their own height.
	 * For example, a width of 330 with 15 of padding on each side and 3 columns gives pwd=300 and
	 * cells 100 wide.
	 */
	private void measureWithWidth(int pmwd,int pmdwd) {
		int n=this.getChildCount();
		if(n==0) return;
		// A column count of 0 puts every child in one row.
		int columns=this.columns==0?n:this.columns;
		int i=0;
		int pwd=pmwd-getPaddingLeft()-getPaddingRight();
		int c_itwd=pwd/columns;//item wd

		// Rounds up: 7 children in 3 columns make 3 rows.
		int rows=n/columns;
		if(n%columns>0) rows++;
		if(rows<1) rows=1;
		
		MarginLayoutParams lp;
		int swd = MeasureSpec.makeMeasureSpec(c_itwd,MeasureSpec.AT_MOST);
		int sht = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		// measureChildren measures every child that is not GONE, allowing at most the cell width
		// and no height limit.
		this.measureChildren(swd, sht);
		
		int pad_le=getPaddingLeft();
		int pad_tp=getPaddingTop();
		
		int cmzwd=0;//measured wd
		int cmzht;//measured ht
		int cle=0;
		int mx_row_ht=0;
		View v;
		
		int base_line_y=pad_tp;
		int[] rows_ht=new int[rows];
		int p_rows=0;//row pos
		int item_wd;
		
		// In AT_MOST mode every cell shrinks to the widest child plus its margins, so the grid
		// wraps its content. In any other mode the cell width is the equal share.
		if(pmdwd==MeasureSpec.AT_MOST){
			int mxwd=0;
			int row_ht_mx=0;
			while(i<n){
				v=getChildAt(i++);
				lp=(LayoutParams)v.getLayoutParams();
				
				cmzwd=v.getMeasuredWidth()+lp.leftMargin+lp.rightMargin;
				if(mxwd<cmzwd) mxwd=cmzwd;
				cmzht=v.getMeasuredHeight()+lp.topMargin+lp.bottomMargin;
				if(row_ht_mx<cmzht) row_ht_mx=cmzht;
				if(i%columns==0){
					rows_ht[p_rows++]=row_ht_mx;
					row_ht_mx=0;
				}
			}
			if(i%columns!=0){
				rows_ht[rows-1]=row_ht_mx;
			}
			
			item_wd=mxwd;
		}else{
			item_wd=c_itwd;
			int row_ht_mx=0;
			while(i<n){
				v=getChildAt(i++);
				lp=(LayoutParams)v.getLayoutParams();
				
				cmzht=v.getMeasuredHeight()+lp.topMargin+lp.bottomMargin;
				if(row_ht_mx<cmzht) row_ht_mx=cmzht;
				if(i%columns==0){
					rows_ht[p_rows++]=row_ht_mx;
					row_ht_mx=0;
				}
			}
			if(i%columns!=0){
				rows_ht[rows-1]=row_ht_mx;
			}
		}
		
		// Second pass: each child is centred horizontally in its cell and vertically in its row.
		// For example, with item_wd=100, a child 60 wide in column 1 and left padding 15:
		// posX=20+15+100=135. With a row 50 high, a child 30 high and a baseline of 15:
		// posY=10+15=25.
		i=0;
		p_rows=0;
		while(i<n){
			mx_row_ht=rows_ht[p_rows++];
			for (int j = 0; j < columns; j++) {
				v=getChildAt(j+i);
				// getChildAt returns null past the last child, which ends a short final row.
				if(v==null) break;
				cmzwd=v.getMeasuredWidth();

                LayoutParams clp=(LayoutParams)v.getLayoutParams();
				
				cmzht=v.getMeasuredHeight();
				cle=(item_wd-cmzwd)>>1;
				cle+=pad_le+item_wd*j;
                clp.posX=cle;
				
				cle=(mx_row_ht-cmzht)>>1;
				cle+=base_line_y;
				clp.posY=cle;
			}
			base_line_y+=mx_row_ht;
			i+=columns;
		}
		base_line_y+=getPaddingBottom();
		// The width is rebuilt from the cell width. Because the division rounds down, it can be up
		// to columns-1 pixels less than the width offered, and in AT_MOST mode it can be much
		// smaller.
		pmwd=getPaddingLeft()+getPaddingRight()+item_wd*columns;
		this.setMeasuredDimension(pmwd, base_line_y);
	}

    /**
     * Used when both a width and a height are given. The cell size comes from splitting the padded
     * area evenly, and each child is measured according to its LayoutParams against one cell.
     */
    private void measureWithSpecs(int pmwd,int pmht,int pmdwd,int pmdht) {
        int n=this.getChildCount();
        if(n==0) return;
        int columns=this.columns==0?n:this.columns;
        int i=0;
        int pwd=pmwd-getPaddingLeft()-getPaddingRight();
        int pht=pmht-getPaddingTop()-getPaddingBottom();
        int c_itwd=pwd/columns;//item wd
        int rows=n/columns;
        if(n%columns!=0) rows++;
        if(rows<1) rows=1;
        // For example, a padded height of 400 with 7 children in 3 columns gives rows=3 and cells
        // 133 high.
        int c_itht=pht/rows;//item ht

        MarginLayoutParams lp;
        int swd = 0;
        int sht =0;


        int size = getChildCount();
        for (int ci = 0; ci < size; ci++) {
            View child=getChildAt(ci);
            if (child.getVisibility()!=GONE) {
                lp=(LayoutParams)child.getLayoutParams();
                // MATCH_PARENT fills the cell minus margins in the parent's mode. A positive size is
                // exact; anything else may use up to the whole cell.
                if(lp.width==LayoutParams.MATCH_PARENT)
                    swd=MeasureSpec.makeMeasureSpec(c_itwd-lp.leftMargin-lp.rightMargin, pmdwd);
                else if(lp.width>0)
                    swd=MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                else
                    swd=MeasureSpec.makeMeasureSpec(c_itwd, MeasureSpec.AT_MOST);
                // For height, MATCH_PARENT uses the full cell height in the parent's height mode.
                if(lp.height==LayoutParams.MATCH_PARENT)
                    sht=MeasureSpec.makeMeasureSpec(c_itht, pmdht);
                else if(lp.height>0)
                    sht=MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                else
                    sht=MeasureSpec.makeMeasureSpec(c_itht, MeasureSpec.AT_MOST);

                child.measure(swd, sht);
            }
        }

        int pad_le=getPaddingLeft();
        int pad_tp=getPaddingTop();

        int cmzwd=0;//measured wd
        int cmzht;//measured ht
        int cle=0;
        int mx_row_ht=0;
        View v;

        int base_line_y=pad_tp;
        int[] rows_ht=new int[rows];
        int p_rows=0;//row pos

        int it_wd=c_itwd;
        int it_ht=c_itht;

        int mxwd=0;
        int row_ht_mx=0;

        // Scans the children for the widest one (used in AT_MOST width mode) and for row heights,
        // unless the height is imposed and the gravity is 1. In that one case the row heights come
        // from the cell height instead.
        if(pmdwd==MeasureSpec.AT_MOST||pmdht==MeasureSpec.AT_MOST||this.linGravity!=1){
            while(i<n){
                v=getChildAt(i++);
                lp=(MarginLayoutParams)v.getLayoutParams();

                cmzwd=v.getMeasuredWidth()+lp.leftMargin+lp.rightMargin;
                if(pmdwd==MeasureSpec.AT_MOST){
                    if(mxwd<cmzwd) mxwd=cmzwd;
                }
                // When the height is imposed and the gravity is 1, only the width part of the scan
                // is needed.
                if(pmdht!=MeasureSpec.AT_MOST&&linGravity==1)	continue;
                cmzht=v.getMeasuredHeight()+lp.topMargin+lp.bottomMargin;

                if(row_ht_mx<cmzht) row_ht_mx=cmzht;

                // the last, possibly incomplete, row is stored here as well
                if(i==n||i%columns==0){
                    rows_ht[p_rows++]=row_ht_mx;
                    row_ht_mx=0;
                }
            }

            if(pmdwd==MeasureSpec.AT_MOST){
                it_wd=mxwd;
            }
        }
        // Every row is made exactly one cell high, so the rows share the available height evenly.
        if(pmdht!=MeasureSpec.AT_MOST&&this.linGravity==1){
            for (int p = 0; p < rows; p++) {
                rows_ht[p]=c_itht;
            }
        }

        // Moves the rows down. For example, with pht=400 and rows totalling 300, gravity 1 adds 50
        // and gravity 2 adds 100.
        if(pmdht!=MeasureSpec.AT_MOST&&linGravity!=0){
            int t_rows_ht=0;
            for (int ti = 0; ti < rows; ti++) {
                t_rows_ht+=rows_ht[ti];
            }
            if(linGravity==1) base_line_y=base_line_y+((pht-t_rows_ht)>>1);
            else if(linGravity==2) base_line_y=base_line_y+(pht-t_rows_ht);
        }

        i=0;
        p_rows=0;
        while(i<n){
            mx_row_ht=rows_ht[p_rows++];
            for (int j = 0; j < columns; j++) {
                v=getChildAt(j+i);
                if(v==null) break;
                cmzwd=v.getMeasuredWidth();

                LayoutParams clp=(LayoutParams)v.getLayoutParams();

                // Unlike measureWithWidth, vertical centring here counts the child's margins as
                // part of its height.
                cmzht=v.getMeasuredHeight()+clp.topMargin+clp.bottomMargin;
                cle=(it_wd-cmzwd)>>1;
                cle+=pad_le+it_wd*j;
                clp.posX=cle;

                cle=(mx_row_ht-cmzht)>>1;
                cle+=base_line_y;
                clp.posY=cle;
            }
            base_line_y+=mx_row_ht;
            i+=columns;
        }
        base_line_y+=getPaddingBottom();
        pmwd=getPaddingLeft()+getPaddingRight()+it_wd*columns;
        this.setMeasuredDimension(pmwd, base_line_y);
    }

	
	@Override
	public void onMeasure(int swd,int sht) {
		// super.onMeasure sets a default measured size first, and the size set by whichever helper
		// runs afterwards replaces it.
		super.onMeasure(swd, sht);
		int wd=MeasureSpec.getSize(swd);
		int ht=MeasureSpec.getSize(sht);
		
		int mdwd=MeasureSpec.getMode(swd);
		int mdht=MeasureSpec.getMode(sht);

		// An UNSPECIFIED mode means no size was imposed. With no children, measureWithWidth and measureWithSpecs return early, and the size set by
		// super.onMeasure stands.
		if(wd==0&&ht==0)
			measureWrapped();
		else if(wd==0||mdwd==MeasureSpec.UNSPECIFIED)
			measureUnspecified();
		else if(ht==0||mdht==MeasureSpec.UNSPECIFIED)
			measureWithWidth(wd,mdwd);
		else{
			// Reached only when both sizes are non-zero and both modes are AT_MOST or EXACTLY.
			measureWithSpecs(wd, ht,mdwd,mdht);
		}

	}
	
	/**
	 * Does not request a layout, so a new value takes effect at the next measure.
	 */
	public void setCols(int cols){
		this.columns=cols;
	}

    /**
     * This is only reached through dataObserver, which is registered only after an adapter is set,
     * so adapter is non-null here. Existing children are passed back as convert views. A new view
     * takes the place of the position's child, if it had one.
     */
    private void syncChildren() {
        // The loop runs over the adapter's positions, and n records how many children existed
        // beforehand.
        int count = adapter.getCount();
        int n=getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            // The existing child at this index is passed as the convert view. If the adapter
            // returns that same view, it stays where it is.
            View nv = adapter.getView(i, v, this);
            if (nv != null && nv != v) {
                if (v != null) {
                    // The old child is removed and its replacement is added at the same index,
                    // which keeps the children in adapter order. When i is at or beyond n, v is
                    // null and the new view is simply inserted.
                    removeViewInLayout(v);
                    requestLayout();
                }
                if (childClickListener != null) nv.setOnClickListener(childClickListener);
                ViewGroup.LayoutParams lp = nv.getLayoutParams();
                if (lp instanceof LayoutParams) {
                    addViewInLayout(nv, i, lp);
                } else if (lp == null) {
                    addViewInLayout(nv, i, createDefaultLayoutParams());
                } else {
                    addViewInLayout(nv, i, convertLayoutParams(lp));
                }
            } else if (v != null && !(v.getLayoutParams() instanceof LayoutParams)) {
                // The adapter may have given the reused view plain params.
                v.setLayoutParams(convertLayoutParams(v.getLayoutParams()));
            }
        }
        // If the adapter has shrunk, the surplus children are removed from the end. For example,
        // with 5 children and count 3, indexes 4 and then 3 are removed.
        if (count == n) {
            return;
        } else if (count > n) {
            requestLayout();
        } else if (count < n) {
            for (int i = n-1; i >=count; i--) {
                removeViewInLayout(getChildAt(i));
            }
            requestLayout();
        }
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Set the adapter to supply the items in the CLLinearGridView.
     * @param newAdapter The new adapter.
     */
    public void setAdapter(BaseAdapter newAdapter) {
        // A null adapter is ignored, and the current adapter and children are kept.
        if (newAdapter == null ) {
            return;
        }
        // The old adapter is detached so that its changes no longer reach this view.
        if(this.adapter!=null)
            this.adapter.unregisterDataSetObserver(this.dataObserver);
        this.adapter = newAdapter;
        this.adapter.registerDataSetObserver(this.dataObserver);
        // All children are rebuilt from scratch, with no convert views.
        this.removeAllViews();
        int n=newAdapter.getCount();
        if (n <= 0) {
            return;
        }
        for (int i = 0; i < n; i++) {
            // The adapter must return a non-null view here, because its LayoutParams are read
            // straight away.
            View v = newAdapter.getView(i, null, this);
            ViewGroup.LayoutParams lps;

            lps = v.getLayoutParams();
            if (lps == null) {
                lps = createDefaultLayoutParams();
            }else if(!(lps instanceof LayoutParams)){
                lps = convertLayoutParams(lps);
            }
            if (childClickListener != null) v.setOnClickListener(childClickListener);
            // Layout requests are held back for each child, and one request is made after the
            // loop.
            addViewInLayout(v, i, lps, true);
        }
        this.requestLayout();
    }

    /**
     * Passing null clears the shared listener for views added later, but the listeners already set
     * on existing children are left in place.
     */
    public void setOnItemClickListener(ItemClickLis listener){
        this.itemClickListener=listener;
        if (listener!=null){
            int n=getChildCount();
            this.childClickListener=new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        // The position is found by a linear search over the children. A click on
                        // the grid itself, which also gets this listener, reports -1.
                        int ps=-1;
                        int n=getChildCount();
                        for(int i=0;i<n;i++){
                            if(v==getChildAt(i)){
                                ps=i;
                                break;
                            }
                        }
                        itemClickListener.onItemClick(v, ps);
                    }
                }
            };
            this.setOnClickListener(this.childClickListener);
            // Children added later by setAdapter or syncChildren get it there.
            for (int i = 0; i < n; i++) {
                View v=getChildAt(i);
                v.setOnClickListener(childClickListener);
            }
        }else
            childClickListener=null;

    }
	
    @Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Children inflated from XML get this class's params, with margins read from their
		// attributes.
		return new LayoutParams(getContext(), attrs);
	}

	protected LayoutParams convertLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

    /**
     * The 5-pixel margins are raw pixels, not density-independent units.
     */
    protected LayoutParams createDefaultLayoutParams(){
		LayoutParams lps= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lps.leftMargin=5;
        lps.rightMargin=5;
        lps.topMargin=5;
        lps.bottomMargin=5;
        return lps;
	}

    /**
     * get an int array from this library's R class by reflection
     * @param context context
     * @param className resource class
     * @param name field name
     * @return the array, or null if it was not found
     */
    public int[] getArrayByName(Context context,String className,String name){
        // This library's own R, whose package need not be the application's.
        String packageName=R.class.getPackage().getName();
        Class<?> resClass = null;
        try {
            resClass= Class.forName(packageName+".R");
            Class<?>[] classes=resClass.getClasses();
            Class<?> desireClass = null;
            for(int i=0;i<classes.length;i++){
                // Member class names look like "<package>.R$styleable". The part after '$' is
                // compared with className.
                if(classes[i].getName().split("\\$")[1].equals(className)){
                    desireClass=classes[i];
                    break;
                }
            }
            if(desireClass!=null) {
                Field arField=desireClass.getDeclaredField(name);
                // The field is static, so the object passed to get is not used.
                int[] ids = (int[]) arField.get(resClass);
                Log.e("cl cc", "ids ==null?" + (ids == null));
                return ids;

            }else{
                return null;
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }  catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * get resource id by string name
     * @param context context
     * @param className resource class
     * @param name property name
     * @return id
     */
	public int getIdByName(Context context,String className,String name){
		// Uses the same lookup as getArrayByName, but reads a public int field.
		String packageName=R.class.getPackage().getName();
		Class<?> resClass = null;
		int id = 0;
		try {
			resClass= Class.forName(packageName+".R");
			Class<?>[] classes=resClass.getClasses();
			Class<?> desireClass = null;
			for(int i=0;i<classes.length;i++){
				if(classes[i].getName().split("\\$")[1].equals(className)){
					desireClass=classes[i];
					break;
				}
			}
			// id stays 0 if the class or the field is not found, or if any of the caught
			// exceptions occurs.
			if(desireClass!=null)
				id = desireClass.getField(name).getInt(desireClass);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return id;
	}

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get WRAP_CONTENT with 5-pixel margins.
        return createDefaultLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Foreign params are converted so that the casts to LayoutParams in measure and layout
        // succeed.
        return convertLayoutParams(p);
    }

    /**
     * Margin params extended with posX and posY, which a measure pass writes and onLayout reads.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		// child position computed during measure
		int posX;
		int posY;

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        /**
         * A plain source keeps its width and height, and its margins start at zero.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

		public LayoutParams(int width,int height) {
			super(width,height);
		}
		
		public LayoutParams(Context context,AttributeSet attrs){
			super(context, attrs);
		}
	}
	
}
