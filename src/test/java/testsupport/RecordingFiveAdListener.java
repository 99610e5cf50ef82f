/*
 * Implements FiveAdListener by appending one short name per callback to a public list, so a test
 * can compare the whole sequence with a single equals. AdTestSupport.load polls this list and
 * returns once it holds its first entry, whichever callback that is.
 */
package testsupport;

import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdListener;

import java.util.ArrayList;
import java.util.List;

/** Records each callback by a short name, in order. */
public class RecordingFiveAdListener implements FiveAdListener {
    public final List<String> events = new ArrayList<>();

    @Override public void onFiveAdLoad(FiveAdInterface ad) { events.add("load"); }
    /**
     * Errors keep the code's string form after error:, so different failure reasons stay distinct
     * in the list.
     */
    @Override public void onFiveAdError(FiveAdInterface ad, ErrorCode errorCode) { events.add("error:" + errorCode); }
    @Override public void onFiveAdClick(FiveAdInterface ad) { events.add("click"); }
    @Override public void onFiveAdClose(FiveAdInterface ad) { events.add("close"); }
    @Override public void onFiveAdStart(FiveAdInterface ad) { events.add("start"); }
    @Override public void onFiveAdPause(FiveAdInterface ad) { events.add("pause"); }
    @Override public void onFiveAdResume(FiveAdInterface ad) { events.add("resume"); }
    @Override public void onFiveAdViewThrough(FiveAdInterface ad) { events.add("viewThrough"); }
    @Override public void onFiveAdReplay(FiveAdInterface ad) { events.add("replay"); }
    @Override public void onFiveAdImpressionImage(FiveAdInterface ad) { events.add("impressionImage"); }
    @Override public void onFiveAdStall(FiveAdInterface ad) { events.add("stall"); }
    @Override public void onFiveAdRecover(FiveAdInterface ad) { events.add("recover"); }
}
