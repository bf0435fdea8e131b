<#-- v3: no difference from v1 is known -->
<#include "/jaldarel/templates/v1/template_h.h">
