/*
 * Holds the criteria for a commodity code search: the search value, a year, whether the search is
 * free text or by category, and a mode for free text matching. Each is* predicate compares one
 * enum field with one constant, so all of them return false while that field is null. The
 * predicates do not depend on each other, so the free text mode can be set and queried whatever
 * the search type is.
 */
package com.ed.bgintrastat.iomclient.dto;

public class CommodityCodeSearchCriteriaDTO {
    
    public enum SearchType {FREE_TEXT, CATEGORY};
    public enum FreeTextSearch {ALL, ONE, EXACT};
    
    private String value;
    /**
     * A primitive int, so an unset year reads as 0, never null.
     */
    private int year;
    
    private SearchType searchType;
    
    private FreeTextSearch freeTextSearch;
    
    public int getYear() {
        return year;
    }
    
    public void setYear(int year) {
        this.year = year;
    }
    
    /**
     * A null searchType yields false here and in isCategoryType, so an unset type matches neither
     * kind.
     */
    public boolean isFreeTextType() {
        boolean result = false;
        if(searchType == SearchType.FREE_TEXT) {
            result = true;
        }
        return result;
    }
    
    public boolean isCategoryType() {
        boolean result = false;
        if(searchType == SearchType.CATEGORY) {
            result = true;
        }
        return result;
    }
    
    /**
     * Only freeTextSearch is checked, not searchType, so this can be true for a category search
     * whose free text mode was also set.
     */
    public boolean isFreeTextSearchAll() {
        boolean result = false;
        if(freeTextSearch == FreeTextSearch.ALL){
            result = true;
        }
        return result;
    }
    
    public boolean isFreeTextSearchOne() {
        boolean result = false;
        if(freeTextSearch == FreeTextSearch.ONE){
            result = true;
        }
        return result;
    }
    
    public boolean isFreeTextSearchExact() {
        boolean result = false;
        if(freeTextSearch == FreeTextSearch.EXACT){
            result = true;
        }
        return result;
    }

    public FreeTextSearch getFreeTextSearch() {
        return freeTextSearch;
    }

    public void setFreeTextSearch(FreeTextSearch freeTextSearch) {
        this.freeTextSearch = freeTextSearch;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
