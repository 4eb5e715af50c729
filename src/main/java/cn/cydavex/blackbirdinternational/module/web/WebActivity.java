package cn.cydavex.blackbirdinternational.module.web;

/**
 * 网页页面: opens the page given in the "url" extra (and the optional "title") with the JS bridge
 * of BaseWebViewActivity. The top bar's more button shares the page.
 */
public class WebActivity extends BaseWebViewActivity {

    /**
     * Called for the top bar's more button; it shares the page.
     */
    @Override
    protected void moreItemClick() {
        shareWebViewInfo();
    }
}
