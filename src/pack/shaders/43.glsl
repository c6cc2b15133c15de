//element
precision mediump float;
uniform sampler2D u_texture0;
uniform sampler2D u_texture1;
uniform float u_time;
varying vec2 v_uv;
void main(){gl_FragColor=texture2D(u_texture0,v_uv)*texture2D(u_texture1,v_uv+vec2(u_time,0.0));}
