/*
 * Keeps bitmaps in numbered slots, with a doubly linked recency list that runs from oldestIndex to
 * newestIndex through olderLinks and newerLinks. allocateSlot first makes room in the pixel cache
 * and in this cache, then creates the bitmap and links the slot as newest. getBitmap returns the
 * bitmap held in memory, or reloads it from its swap file after making room again. releaseSlot
 * frees the slot and unlinks it. totalBytes counts only bitmaps held in memory, and memoryUsage
 * reports it to the budget checks in ensureFreeMemory.
 */
package garlera.applications.allmakers;

import static garlera.applications.allmakers.MainGarleRaClass.*;

import android.graphics.Bitmap;

public final class BitmapCache extends BitmapSwapCache {
	
	/**
	 * Starts with a single slot; allocate also sets both list ends to -1, so the recency list
	 * starts empty.
	 */
	public BitmapCache() {
		super((byte) 0);
		capacity = 1;
		allocate();
        for (int i = 0; i < capacity; i++)
        	bitmaps[i] =  null;
	}
	
	public final void recycleSlot(int slotIndex) {
		releaseSlot(slotIndex, true);
	}

	/**
	 * totalBytes drops only when the bitmap is in memory, because a swapped-out slot was already
	 * subtracted when it was written to its file.
	 */
	public final void releaseSlot(int slotIndex, boolean recycle) {
    	if (bitmaps[slotIndex] != null) {
    		if (recycle)
    			bitmaps[slotIndex].recycle();
          	bitmaps[slotIndex] = null;
        	totalBytes -= sizes[slotIndex];
    	}
       	if (files[slotIndex] != null) {
      		files[slotIndex].delete();
      		files[slotIndex] = null;
       	}
       	if (slotIndex == oldestIndex)
       		oldestIndex = newerLinks[slotIndex];
    	// Unlinking newest-to-oldest A, B, C at B sets olderLinks[C] to A and newerLinks[A] to C;
    	// at C instead, A becomes newest and its newer link becomes -1.
    	if (newerLinks[slotIndex] == -1) {
      		newestIndex = olderLinks[slotIndex];
    		if (olderLinks[slotIndex] != -1)
    			newerLinks[olderLinks[slotIndex]] = -1;
    	} else {
    		olderLinks[newerLinks[slotIndex]] = olderLinks[slotIndex];
    		if (olderLinks[slotIndex] != -1)
    			newerLinks[olderLinks[slotIndex]] = newerLinks[slotIndex];
    	}
	}
	
	/**
	 * Sizes are 4 bytes per pixel with depth, 3 without, so 800x600 counts 1,920,000 or 1,440,000.
	 * pixelCache is freed first, then this cache with swap-out. The slot must not be linked
	 * already, since it becomes the newest.
	 */
	public final boolean allocateSlot(int slotIndex, int width, int height, int depth) {
		boolean ok = false;
		try {
	    		if (depth != 0) {
	    			sizes[slotIndex] = width * height * 4;
	    			// pixelCache is asked to free memory without swapping first; because of the
	    			// short-circuit, this cache is not touched when that step fails, and the slot
	    			// keeps its old links.
	    			if (frameView.pixelCache.ensureFreeMemory(false, true, sizes[slotIndex]) && ensureFreeMemory(true, true, sizes[slotIndex])) {
	    		        configs[slotIndex] = Bitmap.Config.ARGB_8888;
	    				bitmaps[slotIndex] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    			} else
	    				return false;
	    		} else {
	    			sizes[slotIndex] = width * height * 3;
	    			if (frameView.pixelCache.ensureFreeMemory(false, true, sizes[slotIndex]) && ensureFreeMemory(true, true, sizes[slotIndex])) {
	    		        configs[slotIndex] = DCDEPTH;
	    				bitmaps[slotIndex] = Bitmap.createBitmap(width, height, DCDEPTH);
	    			} else
	    				return false;
	    		}
	    		// The new slot is appended at the newest end, so ensureFreeMemory, which walks
	    		// toward older slots, evicts it last.
	    		olderLinks[slotIndex] = newestIndex;
	    		if (oldestIndex == -1)
	    			oldestIndex = slotIndex;
	    		if (newestIndex != -1)
	    			newerLinks[newestIndex] = slotIndex;
	    		newerLinks[slotIndex] = -1;
	    		files[slotIndex] = null;
	    		newestIndex = slotIndex;
	    		totalBytes += sizes[slotIndex];
	    		ok = true;
		} catch (OutOfMemoryError om) {
			endit(0, 65282);
	    }
    	return ok;
	}

    final int memoryUsage() {
    	// Each slot adds 128 bytes of overhead, so 10 slots holding 1,000,000 bytes report
    	// 1,001,280.
    	return totalBytes + capacity * 128;
    }
    
    final Bitmap getBitmap(int slotIndex) {
    	Bitmap b;
    	if (bitmaps[slotIndex] != null)
    		b = bitmaps[slotIndex];
    	else if (files[slotIndex] != null) {
        	try {
    	    	// Passing swapOut true may evict other slots. When no room can be made, the swap
    	    	// file is kept and dummyBitmap is returned in its place.
    	    	if (!ensureFreeMemory(true, false, sizes[slotIndex]))
    	    		return frameView.dummyBitmap;
    	    	// fastTransfer true reads the raw row format, which is what this cache writes,
    	    	// because it swaps with swapOut true. Reloading does not move the slot within the
    	    	// recency list.
    	    	bitmaps[slotIndex] = transferBitmap(null, configs[slotIndex], files[slotIndex], true);
           		if (bitmaps[slotIndex] == null)
           			return frameView.dummyBitmap;
        		// The file is deleted only after a good load, so the slot then has a single copy
        		// and is counted in totalBytes again.
        		files[slotIndex].delete();
        		files[slotIndex] = null;
	    		totalBytes += sizes[slotIndex];
           		b = bitmaps[slotIndex];
        	} catch (OutOfMemoryError om) {
        		endit(0, 65286);
           		b = frameView.dummyBitmap;
        	}
    	} else {
			// Neither a bitmap nor a file means the slot was never filled or has already been
			// released.
			endit(0, 32);
			b = frameView.dummyBitmap;
    	}
    	return b;
   }

    public final void recycleAll() {
    	// Links, sizes and totalBytes are left as they are.
    	recycleFirst(capacity);
    }

    final void setCapacity(int newCapacity) {
		if (capacity != newCapacity) {
	      	// The new link entries are 0, not -1, so slots past the old capacity become usable
	      	// only through allocateSlot.
	      	resize(capacity, newCapacity);
	      	capacity = newCapacity;
		}
    }

}
