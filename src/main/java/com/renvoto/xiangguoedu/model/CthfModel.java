/*
 * Has setters only and no getters; fields are filled one by one and read elsewhere as a whole
 * object.
 */
package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for a new comment on a course, an organization or a video.
 */
public class CthfModel {
    private String content;
    /**
     * The star rating is held as text, not as a number.
     */
    private String star;
    /**
     * Each id not set stays at the long default of 0.
     */
    private long courseId;
    private long organizationId;
    private long videoId;
    private long userId;
    private long commentId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }
}
