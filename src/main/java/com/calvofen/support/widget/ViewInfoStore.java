/*
 * Keeps an InfoRecord of bit flags and pre- and post-layout ItemHolderInfo for each ViewHolder,
 * plus a keyed list of old change holders. recordPreLayout and recordPostLayout set bits 4 and 8
 * along with their info, markAppeared and removeAppearFlag set and clear bit 1, and popPreInfo and
 * popPostInfo take the info back out. process hands each record to a ProcessCallback method chosen
 * by its bits and then recycles it. Records come from and return to a static pool through obtain
 * and recycle.
 */
package com.calvofen.support.widget;

final class ViewInfoStore
{
    static final class InfoRecord
    {

        /**
         * Static, so every store shares this one pool.
         */
        static color.support.v4.f.i.a<InfoRecord> pool = new color.support.v4.f.i.b<InfoRecord>(20);
        int flags;
        com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo preInfo;
        com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo postInfo;

        static void clearPool()
        {
            do
                if(pool.a() == null)
                    break;
            while(true);
        }

        static void recycle(InfoRecord inforecord)
        {
            // The record is reset before it goes back to the pool, so a later obtain never sees
            // old flags or infos.
            inforecord.flags = 0;
            inforecord.preInfo = null;
            inforecord.postInfo = null;
            pool.a(inforecord);
        }

        static InfoRecord obtain()
        {
            InfoRecord inforecord = (InfoRecord)pool.a();
            // Falls back to a new record when pool.a() yields null; because the constructor is
            // private, code outside ViewInfoStore must go through obtain.
            if(inforecord == null)
                inforecord = new InfoRecord();
            return inforecord;
        }

        private InfoRecord()
        {
        }

    }

    static interface ProcessCallback
    {

        public abstract void processAppeared(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo preInfo, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo postInfo);

        public abstract void processDisappeared(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo preInfo, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo postInfo);

        public abstract void processPersistent(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo preInfo, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo postInfo);

        public abstract void processUnused(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder);
    }


    ViewInfoStore()
    {
        viewHolderInfo = new color.support.v4.f.a<com.calvofen.support.widget.ColorRecyclerView.ViewHolder, InfoRecord>();
        oldChangeHolders = new color.support.v4.f.e<com.calvofen.support.widget.ColorRecyclerView.ViewHolder>();
    }

    // flag 4 selects the pre-layout info, flag 8 the post-layout info
    private com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo popFromInfo(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder, int flag)
    {
        com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo info = null;
        // Returns null when the holder has no record or the requested bit is clear. Example: with
        // flags 12, popPreInfo clears 4 and returns preInfo, leaving 8; a later popPostInfo clears
        // 8 and returns postInfo, and with neither 4 nor 8 left the record is recycled.
        int index = viewHolderInfo.a(holder);
        if(index >= 0)
        {
            InfoRecord inforecord = (InfoRecord)viewHolderInfo.c(index);
            if(inforecord != null && (flag & inforecord.flags) != 0)
            {
                // The bit is cleared before the flag is checked, so a flag other than 4 or 8 that
                // matches a set bit clears that bit and then throws.
                inforecord.flags = ~flag & inforecord.flags;
                if(flag == 4)
                    info = inforecord.preInfo;
                else
                if(flag == 8)
                    info = inforecord.postInfo;
                else
                    throw new IllegalArgumentException("Must provide flag PRE or POST");
                // Bit 1 alone does not keep the record here; only bit 4 or bit 8 does.
                if((0xc & inforecord.flags) == 0)
                {
                    viewHolderInfo.d(index);
                    InfoRecord.recycle(inforecord);
                }
            }
        }
        return info;
    }

    final void addToOldChangeHolders(long key, com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder)
    {
        oldChangeHolders.a(key, holder);
    }

    final void clear()
    {
        viewHolderInfo.clear();
        oldChangeHolders.b();
    }

    final boolean isAppeared(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder)
    {
        InfoRecord inforecord = (InfoRecord)viewHolderInfo.get(holder);
        boolean appeared;
        if(inforecord != null && (1 & inforecord.flags) != 0)
            appeared = true;
        else
            appeared = false;
        return appeared;
    }

    final void markAppeared(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder)
    {
        InfoRecord inforecord = (InfoRecord)viewHolderInfo.get(holder);
        // Creates and stores a record on first use; recordPreLayout and recordPostLayout follow
        // the same pattern.
        if(inforecord == null)
        {
            inforecord = InfoRecord.obtain();
            viewHolderInfo.put(holder, inforecord);
        }
        inforecord.flags = 1 | inforecord.flags;
    }

    final com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo popPostInfo(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder)
    {
        return popFromInfo(holder, 8);
    }

    final com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo popPreInfo(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder)
    {
        return popFromInfo(holder, 4);
    }

    final void process(ProcessCallback processcallback)
    {
        for(int i = -1 + viewHolderInfo.size(); i >= 0; i--)
        {
            com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder = (com.calvofen.support.widget.ColorRecyclerView.ViewHolder)viewHolderInfo.b(i);
            InfoRecord inforecord = (InfoRecord)viewHolderInfo.d(i);
            // The branches are tried in order and the first match wins. Examples: flags 3, 7 or 15
            // give processUnused; 1 with a preInfo gives processAppeared with both infos; 14 gives
            // processPersistent before the 12 test is reached; 12 gives processDisappeared; 4
            // gives processAppeared with a null post; 8 gives processPersistent. Flags with none
            // of these bits reach the last branch, which calls nothing.
            if((3 & inforecord.flags) == 3)
                processcallback.processUnused(holder);
            else
            if((1 & inforecord.flags) != 0)
            {
                if(inforecord.preInfo == null)
                    processcallback.processUnused(holder);
                else
                    processcallback.processAppeared(holder, inforecord.preInfo, inforecord.postInfo);
            } else
            if((0xe & inforecord.flags) == 14)
                processcallback.processPersistent(holder, inforecord.preInfo, inforecord.postInfo);
            else
            if((0xc & inforecord.flags) == 12)
                processcallback.processDisappeared(holder, inforecord.preInfo, inforecord.postInfo);
            else
            if((4 & inforecord.flags) != 0)
                processcallback.processAppeared(holder, inforecord.preInfo, null);
            else
            if((8 & inforecord.flags) != 0)
                processcallback.processPersistent(holder, inforecord.preInfo, inforecord.postInfo);
            else
            {
                int flags = inforecord.flags;
            }
            // Each record visited is recycled whichever branch ran, including the branch that
            // calls nothing.
            InfoRecord.recycle(inforecord);
        }

    }

    final void recordPostLayout(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo info)
    {
        InfoRecord inforecord = (InfoRecord)viewHolderInfo.get(holder);
        if(inforecord == null)
        {
            inforecord = InfoRecord.obtain();
            viewHolderInfo.put(holder, inforecord);
        }
        // A second call replaces the earlier postInfo, and the bit simply stays set.
        inforecord.postInfo = info;
        inforecord.flags = 8 | inforecord.flags;
    }

    final void recordPreLayout(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder, com.calvofen.support.widget.ColorRecyclerView.ItemAnimator.ItemHolderInfo info)
    {
        InfoRecord inforecord = (InfoRecord)viewHolderInfo.get(holder);
        if(inforecord == null)
        {
            inforecord = InfoRecord.obtain();
            viewHolderInfo.put(holder, inforecord);
        }
        inforecord.preInfo = info;
        inforecord.flags = 4 | inforecord.flags;
    }

    final void removeAppearFlag(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder)
    {
        InfoRecord inforecord = (InfoRecord)viewHolderInfo.get(holder);
        if(inforecord != null)
            inforecord.flags = -2 & inforecord.flags;
    }

    final void removeViewHolder(com.calvofen.support.widget.ColorRecyclerView.ViewHolder holder)
    {
        // Scans down from oldChangeHolders.a() - 1, matching by identity, and stops after calling
        // oldChangeHolders.a(i) on the first match, so only the last matching index is acted on.
        for(int i = oldChangeHolders.a() - 1; i >= 0; i--)
        {
            if(holder == oldChangeHolders.b(i))
            {
                oldChangeHolders.a(i);
                break;
            }
        }
        // The record returned by remove, if there is one, is recycled into the pool.
        InfoRecord inforecord = (InfoRecord)viewHolderInfo.remove(holder);
        if(inforecord != null)
            InfoRecord.recycle(inforecord);
    }

    final color.support.v4.f.e<com.calvofen.support.widget.ColorRecyclerView.ViewHolder> oldChangeHolders;
    final color.support.v4.f.a<com.calvofen.support.widget.ColorRecyclerView.ViewHolder, InfoRecord> viewHolderInfo;
}
