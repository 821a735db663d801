package com.renvoto.xiangguoedu.model;

/**
 * Plain data holder for one organization category.
 */
public class OrganizationCategory {
}
