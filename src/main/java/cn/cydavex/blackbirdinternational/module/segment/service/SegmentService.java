/*
 * Declares the segment-related server operations the app can request: searching and listing
 * segments, creating, updating and deleting segments and route books, comments and their pinning,
 * sub-segments, user records, and record segment questions. Every method returns void and takes
 * its request parameters as a RequestParameter list plus an Android Handler, so any result reaches
 * the caller outside the return value.
 */
package cn.cydavex.blackbirdinternational.module.segment.service;

import android.os.Handler;

import cn.cydavex.blackbirdinternational.base.RequestParameter;

import java.util.List;

public interface SegmentService {
	/**
	 * These five, like getSegmentCommentsMore and getUserRecordsOfSegment, also take isRefresh and
	 * isCache flags, and their effect is left to the implementation.
	 */
	public void getSegmentsSearch(List<RequestParameter> lp, boolean isRefresh, boolean isCache, Handler mHandler);
	public void getSegmentsRecommend(List<RequestParameter> lp, boolean isRefresh, boolean isCache, Handler mHandler);
	public void getSegmentsHost(List<RequestParameter> lp, boolean isRefresh, boolean isCache, Handler mHandler);
	public void getSubSegments(List<RequestParameter> lp, boolean isRefresh, boolean isCache, Handler mHandler);
	public void getSegmentInfo(List<RequestParameter> lp, boolean isRefresh, boolean isCache, Handler mHandler);
	public void getSegmentsByRefRoutebookIds(List<RequestParameter> lp,  Handler mHandler);


	public void UpdateRoutebookWithTrack(List<RequestParameter> lp, Handler mHandler);
	public void requestCreateSegment(List<RequestParameter> lp, Handler mHandler);
	public void getRoutebookInfoForCreate(List<RequestParameter> lp,  Handler mHandler);
	public void getSegmentMatch(List<RequestParameter> lp, Handler mHandler);
	public void createRoutebookByRoutebook(List<RequestParameter> lp, Handler mHandler);

	public void sendSegmentComment(List<RequestParameter> lp, Handler mHandler);
	public void deleteSegmentComment(List<RequestParameter> lp, Handler mHandler);
	public void getSegmentCommentsMore(List<RequestParameter> lp, boolean isRefresh, boolean isCache, Handler mHandler);

	public void addSubSegment(List<RequestParameter> lp, Handler mHandler);
	public void removeSubSegment(List<RequestParameter> lp, Handler mHandler);

	public void getUserRecordsOfSegment(List<RequestParameter> lp, boolean isRefresh, boolean isCache, Handler mHandler);

	public void requestUpdateSegment(List<RequestParameter> lp, Handler mHandler);

	/**
	 * Takes isSegmentChange and isFristRequest flags in place of the refresh and cache pair used
	 * by the query methods above.
	 */
	public void getCurrentRecordSegmentTop(List<RequestParameter> lp, boolean isSegmentChange, boolean isFristRequest, Handler mHandler);
	public void addRecordSegmentQuestion(List<RequestParameter> lp, Handler mHandler);
	public void getRecordSegmentQuestionInfo(List<RequestParameter> lp, Handler mHandler);

	public void deleteSegment(List<RequestParameter> lp, Handler mHandler);


	public void setSegmentCommentTop(List<RequestParameter> lp, Handler mHandler);
	public void removeSegmentCommentTop(List<RequestParameter> lp, Handler mHandler);


	public void requestNewSegment(List<RequestParameter> lp, Handler mHandler);

}
