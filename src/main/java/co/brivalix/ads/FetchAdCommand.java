/*
 * Runs on the SDK thread to fetch ads for one placement. It makes count VAST requests one after
 * another, merges their ads into a single list, waits for the thumbnails of every ad that carries
 * ContentAppMetadata, and only then passes the list to the listener.
 */
package co.brivalix.ads;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdkthread.SDKThreadCommand;
import co.brivalix.vast.VASTResponse;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.extensions.ContentAppMetadata;

import java.util.ArrayList;
import java.util.List;

public class FetchAdCommand implements SDKThreadCommand {
        private IOnFetchAdsCompleteListener listener;
        private String placementId;
        private int count;

        public FetchAdCommand(String id, int adsPerRequest, IOnFetchAdsCompleteListener l) {
            placementId = id;
            count = adsPerRequest;
            listener = l;
        }

        @Override
        public void run() {
            try {
                List<VastAd> ads = new ArrayList<>();
                for(int i=0; i<count; ++i) {
                    VASTResponse r = BrivalixSDK.Ads.fetchVastResponse(placementId);
                    ads.addAll(r.getAds());
                }

                for(VastAd ad : ads) {
                    ContentAppMetadata contentMetadata = (ContentAppMetadata)ad.getExtension("ContentAppMetadata");
                    if(contentMetadata != null)
                        contentMetadata.thumbnails.AwaitThumbnails();
                }
                if (listener != null)
                    listener.OnFetchAdsComplete(ads);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }
