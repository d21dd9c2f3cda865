package com.Garvalix.Fares.Abbad;
