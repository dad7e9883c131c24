var CBAdvFilterDtypes = {
  "dt_mul": [
    {
      "input": "multi_select",
      "disp_name": "includes",
      "cond": "includes"
    },
    {
      "input": "multi_select",
      "disp_name": "does not include",
      "cond": "does_not_include"
    },
    {
      "input": "multi_select",
      "disp_name": "contains only",
      "cond": "contains_only"
    },
    {
      "disp_name": "is not present",
      "cond": "empty"
    },
    {
      "disp_name": "is present",
      "cond": "not_empty"
    }
  ],
  "dt_integer_notnull": [
    {
      "input": "cb_text",
      "disp_name": "equals",
      "cond": "equals"
    },
    {
      "input": "cb_text",
      "disp_name": "less than",
      "cond": "less_than"
    },
    {
      "input": "cb_text",
      "disp_name": "less than or equal",
      "cond": "less_than_equal"
    },
    {
      "input": "cb_text",
      "disp_name": "greater than",
      "cond": "greater_than"
    },
    {
      "input": "cb_text",
      "disp_name": "greater than or equal",
      "cond": "greater_than_equal"
    }
  ],
  "dt_list": [
    {
      "input": "list",
      "disp_name": "is",
      "cond": "is"
    },
    {
      "input": "list",
      "disp_name": "is not",
      "cond": "is_not"
    },
    {
      "disp_name": "is not present",
      "cond": "empty"
    },
    {
      "disp_name": "is present",
      "cond": "not_empty"
    }
  ],
  "dt_date_time_notnull": [
    {
      "input": "between",
      "group_header": "Absolute",
      "disp_name": "between",
      "cond": "between"
    },
    {
      "input": "after",
      "group_header": "Absolute",
      "disp_name": "is after",
      "cond": "after"
    },
    {
      "input": "before",
      "group_header": "Absolute",
      "disp_name": "is before",
      "cond": "before"
    }
  ],
  "dt_mul_sel_nullable": [
    {
      "input": "multi_select",
      "disp_name": "includes",
      "cond": "includes"
    },
    {
      "input": "multi_select",
      "disp_name": "does not include",
      "cond": "does_not_include"
    },
    {
      "input": "list",
      "disp_name": "is",
      "cond": "is"
    },
    {
      "input": "list",
      "disp_name": "is not",
      "cond": "is_not"
    }
  ],
  "dt_string_notnull": [
    {
      "input": "cb_text",
      "disp_name": "contains",
      "cond": "contains"
    },
    {
      "input": "cb_text",
      "disp_name": "does not contain",
      "cond": "not_contains"
    },
    {
      "input": "cb_text",
      "disp_name": "equals",
      "cond": "equals"
    },
    {
      "input": "cb_text",
      "disp_name": "not equal to",
      "cond": "not_equals"
    },
    {
      "input": "cb_text",
      "disp_name": "starts with",
      "cond": "starts_with"
    }
  ],
  "dt_string": [
    {
      "input": "cb_text",
      "disp_name": "contains",
      "cond": "contains"
    },
    {
      "input": "cb_text",
      "disp_name": "does not contain",
      "cond": "not_contains"
    },
    {
      "input": "cb_text",
      "disp_name": "equals",
      "cond": "equals"
    },
    {
      "input": "cb_text",
      "disp_name": "not equal to",
      "cond": "not_equals"
    },
    {
      "input": "cb_text",
      "disp_name": "starts with",
      "cond": "starts_with"
    },
    {
      "disp_name": "is not present",
      "cond": "empty"
    },
    {
      "disp_name": "is present",
      "cond": "not_empty"
    }
  ],
  "dt_money": [
    {
      "input": "cb_text",
      "disp_name": "equals",
      "cond": "equals"
    },
    {
      "input": "cb_text",
      "disp_name": "less than",
      "cond": "less_than"
    },
    {
      "input": "cb_text",
      "disp_name": "less than or equal",
      "cond": "less_than_equal"
    },
    {
      "input": "cb_text",
      "disp_name": "greater than",
      "cond": "greater_than"
    },
    {
      "input": "cb_text",
      "disp_name": "greater than or equal",
      "cond": "greater_than_equal"
    },
    {
      "disp_name": "is not present",
      "cond": "empty"
    },
    {
      "disp_name": "is present",
      "cond": "not_empty"
    }
  ],
  "dt_mul_notnull": [
    {
      "input": "multi_select",
      "disp_name": "includes",
      "cond": "includes"
    },
    {
      "input": "multi_select",
      "disp_name": "does not include",
      "cond": "does_not_include"
    },
    {
      "input": "multi_select",
      "disp_name": "contains only",
      "cond": "contains_only"
    }
  ],
  "dt_double": [
    {
      "input": "cb_text",
      "disp_name": "equals",
      "cond": "equals"
    },
    {
      "input": "cb_text",
      "disp_name": "less than",
      "cond": "less_than"
    },
    {
      "input": "cb_text",
      "disp_name": "less than or equal",
      "cond": "less_than_equal"
    },
    {
      "input": "cb_text",
      "disp_name": "greater than",
      "cond": "greater_than"
    },
    {
      "input": "cb_text",
      "disp_name": "greater than or equal",
      "cond": "greater_than_equal"
    },
    {
      "disp_name": "is not present",
      "cond": "empty"
    },
    {
      "disp_name": "is present",
      "cond": "not_empty"
    }
  ],
  "dt_double_notnull": [
    {
      "input": "cb_text",
      "disp_name": "equals",
      "cond": "equals"
    },
    {
      "input": "cb_text",
      "disp_name": "less than",
      "cond": "less_than"
    },
    {
      "input": "cb_text",
      "disp_name": "less than or equal",
      "cond": "less_than_equal"
    },
    {
      "input": "cb_text",
      "disp_name": "greater than",
      "cond": "greater_than"
    },
    {
      "input": "cb_text",
      "disp_name": "greater than or equal",
      "cond": "greater_than_equal"
    }
  ],
  "dt_money_notnull": [
    {
      "input": "cb_text",
      "disp_name": "equals",
      "cond": "equals"
    },
    {
      "input": "cb_text",
      "disp_name": "less than",
      "cond": "less_than"
    },
    {
      "input": "cb_text",
      "disp_name": "less than or equal",
      "cond": "less_than_equal"
    },
    {
      "input": "cb_text",
      "disp_name": "greater than",
      "cond": "greater_than"
    },
    {
      "input": "cb_text",
      "disp_name": "greater than or equal",
      "cond": "greater_than_equal"
    }
  ],
  "dt_date": [
    {
      "input": "between",
      "group_header": "Absolute",
      "disp_name": "between",
      "cond": "between"
    },
    {
      "input": "after",
      "group_header": "Absolute",
      "disp_name": "is after",
      "cond": "after"
    },
    {
      "input": "before",
      "group_header": "Absolute",
      "disp_name": "is before",
      "cond": "before"
    },
    {
      "group_header": "Absolute",
      "disp_name": "is not present",
      "cond": "empty"
    },
    {
      "group_header": "Absolute",
      "disp_name": "is present",
      "cond": "not_empty"
    }
  ],
  "dt_integer": [
    {
      "input": "cb_text",
      "disp_name": "equals",
      "cond": "equals"
    },
    {
      "input": "cb_text",
      "disp_name": "less than",
      "cond": "less_than"
    },
    {
      "input": "cb_text",
      "disp_name": "less than or equal",
      "cond": "less_than_equal"
    },
    {
      "input": "cb_text",
      "disp_name": "greater than",
      "cond": "greater_than"
    },
    {
      "input": "cb_text",
      "disp_name": "greater than or equal",
      "cond": "greater_than_equal"
    },
    {
      "disp_name": "is not present",
      "cond": "empty"
    },
    {
      "disp_name": "is present",
      "cond": "not_empty"
    }
  ],
  "dt_list_notnull": [
    {
      "input": "list",
      "disp_name": "is",
      "cond": "is"
    },
    {
      "input": "list",
      "disp_name": "is not",
      "cond": "is_not"
    }
  ],
  "dt_date_notnull": [
    {
      "input": "between",
      "group_header": "Absolute",
      "disp_name": "between",
      "cond": "between"
    },
    {
      "input": "after",
      "group_header": "Absolute",
      "disp_name": "is after",
      "cond": "after"
    },
    {
      "input": "before",
      "group_header": "Absolute",
      "disp_name": "is before",
      "cond": "before"
    }
  ],
  "dt_date_time": [
    {
      "input": "between",
      "group_header": "Absolute",
      "disp_name": "between",
      "cond": "between"
    },
    {
      "input": "after",
      "group_header": "Absolute",
      "disp_name": "is after",
      "cond": "after"
    },
    {
      "input": "before",
      "group_header": "Absolute",
      "disp_name": "is before",
      "cond": "before"
    },
    {
      "group_header": "Absolute",
      "disp_name": "is not present",
      "cond": "empty"
    },
    {
      "group_header": "Absolute",
      "disp_name": "is present",
      "cond": "not_empty"
    }
  ],
  "dt_mul_sel": [
    {
      "input": "multi_select",
      "disp_name": "includes",
      "cond": "includes"
    },
    {
      "input": "multi_select",
      "disp_name": "does not include",
      "cond": "does_not_include"
    },
    {
      "input": "list",
      "disp_name": "is",
      "cond": "is"
    },
    {
      "input": "list",
      "disp_name": "is not",
      "cond": "is_not"
    },
    {
      "disp_name": "is not present",
      "cond": "empty"
    },
    {
      "disp_name": "is present",
      "cond": "not_empty"
    }
  ]
};