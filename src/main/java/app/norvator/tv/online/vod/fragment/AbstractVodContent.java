/*
 * Starts playback of a VOD movie from a content screen, either on a TV or through the rent flow.
 * Subclasses call these helpers from their button handlers.
 */
package app.norvator.tv.online.vod.fragment;

import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.fragments.SafeFragment;
import app.norvator.tv.online.misc.DevicesManagement;
import app.norvator.tv.online.vod.VodUtils;

public abstract class AbstractVodContent extends SafeFragment
{
    protected void onWatchOnTvBtnClicked(VODMovie m)
    {
        // The duration is treated as minutes and turned into milliseconds, so 90 becomes
        // 90*60*1000 = 5,400,000.
        long timeToRent = Long.valueOf(m.getDuration()) * 60 * 1000;
        // Only the first deal's name is sent. A movie with no deals sends null.
        String dealId = m.getDeals().size() > 0 ? m.getDeals().get(0).getName() : null;
        DevicesManagement.WatchOnTvVOD(getActivity(), m.getId(), dealId, timeToRent, true, null);
    }

    protected void onWatchBtnClicked(VODMovie m, int purchaseTokenPrivilege)
    {
        VodUtils.onBtnRentClicked(m, getActivity(), purchaseTokenPrivilege, 0L);
    }
}
