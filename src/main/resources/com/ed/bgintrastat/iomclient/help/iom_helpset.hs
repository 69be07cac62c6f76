<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE helpset PUBLIC "-//Sun Microsystems Inc.//DTD JavaHelp HelpSet Version 2.0//EN" "http://java.sun.com/products/javahelp/helpset_2_0.dtd">
<helpset version="2.0">
  <title>Интрастат – помощ</title>
  <maps>
    <homeID>intro.main</homeID>
    <mapref location="iom_map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Съдържание</label>
    <type>javax.help.TOCView</type>
    <data>iom_toc.xml</data>
  </view>
</helpset>
