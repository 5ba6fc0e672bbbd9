package com.example.weidgt;

/**
 * The contacts list's order: contacts (ContactSortModel) are SortModels, so they sort as
 * PinyinComparator orders them.
 */
public class ContactsPinyinComparator extends PinyinComparator {
}
